/*
 * Plain mutable message pairing a folder id and name; both start null, and the fields are public,
 * so the setters are optional.
 */
package cc.norsavio.lib.event;

/**
 * 文件夹 事件消息
 */
public class FolderEventMsg {

    public Long folderId;

    public String folderName;

    public Long getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

}
