/*
 * Mutable record for one document: its own id with folder, outline and previous ids, a position,
 * keys k and mkey, name, description, times, a sync flag, template id, token count, type and
 * version. Every field except description has both a getter and a setter; description can only be
 * read. Unset longs and ints read 0 and sync reads false, so a zero id cannot be told apart from
 * one that was never set.
 */
package cc.norsavio.lib.bean;

public class DocBean {

    /**
     * Creation and update times are plain strings; no format is checked, and any ordering or
     * parsing is left to callers.
     */
    private String createTime;
    private String description;
    private long folderId;
    private long id;
    private String k;
    private String mkey;
    private String name;
    private long outlineId;
    private long position;
    private long prev;
    /**
     * Stays false until setSync is called.
     */
    private boolean sync;
    private int templateId;
    /**
     * tokens is a long with no bound enforced, so any value given to setTokens is kept as is.
     */
    private long tokens;
    private int type;
    private String updateTime;
    private int ver;

    public String getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getId() {
        return id;
    }

    public String getK() {
        return k;
    }

    public String getMkey() {
        return mkey;
    }

    public String getName() {
        return name;
    }

    public long getOutlineId() {
        return outlineId;
    }

    public long getPosition() {
        return position;
    }

    public long getPrev() {
        return prev;
    }

    public boolean isSync() {
        return sync;
    }

    public int getTemplateId() {
        return templateId;
    }

    public long getTokens() {
        return tokens;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getVer() {
        return ver;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setMkey(String mkey) {
        this.mkey = mkey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutlineId(long outlineId) {
        this.outlineId = outlineId;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setPrev(long prev) {
        this.prev = prev;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setTokens(long tokens) {
        this.tokens = tokens;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
