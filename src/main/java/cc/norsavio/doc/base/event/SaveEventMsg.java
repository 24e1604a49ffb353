/*
 * Mutable carrier for one save of a document, handed to the backup and history helpers in
 * DataHandleUtils. docKey locates the document row, and fileName names the local data file
 * <fileName>.JSON and its remote copies. position, version and baseTime become the p, v and t
 * fields of a history record. Type separates a changed data file from a history version, while
 * pending, finished, timestamp and count travel with the message unchanged by those helpers.
 */
package cc.norsavio.doc.base.event;

/**
 * 文档对象保存事件
 *
 * @ClassName: SaveEventMsg
 * @Description: 基础库子库 文档对象保存事件
 */
public class SaveEventMsg {
    public Type type;
    public String docKey;
    public String fileName;
    public boolean pending;
    public boolean finished;
    public long timestamp;
    public long position;
    /**
     * uploadHistoryRecord also uses this as a counter: with an interval of 10, versions 1, 11 and
     * 21 give remainder 1 and trigger a full history file upload, while version 10 does not.
     */
    public int version;
    public int count;
    /**
     * Read as seconds since the epoch. Any value of 0 or below makes DataHandleUtils fall back to
     * System.currentTimeMillis() / 1000.
     */
    public long baseTime;

    public int getCount() {
        return count;
    }

    public String getDocKey() {
        return docKey;
    }

    public String getFileName() {
        return fileName;
    }

    public long getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getBaseTime(){
        return baseTime;
    }

    public Type getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isPending() {
        return pending;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDocKey(String docKey) {
        this.docKey = docKey;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBaseTime(long baseTime){
        this.baseTime = baseTime;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public enum Type{
        CHANGE,//数据文件已更改
        HISTORY;//历史版本

        public static Type[] all(){
            return new Type[]{
                    CHANGE,HISTORY
            };
        }
    }
}
