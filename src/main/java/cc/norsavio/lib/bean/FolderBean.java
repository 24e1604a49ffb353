/*
 * Mutable record for one folder: a long id, a separate long localId, a name, and creation and
 * update times kept as strings. Every field has a getter and a setter, and this class is the data
 * type of FolderCreateBean, FolderUpdateBean and FolderListsBean.
 */
package cc.norsavio.lib.bean;

public class FolderBean {

    private String createTime;
    /**
     * id and localId are independent values; both read 0 until set.
     */
    private long id;
    private long localId;
    private String name;
    private String updateTime;

    public String getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public long getLocalId() {
        return localId;
    }

    public String getName() {
        return name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
