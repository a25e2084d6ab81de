/*
 * A serializable bean holding one folder's id, name, type and creation time; it only stores values
 * set by callers and does no parsing or checks of its own.
 */
package cn.j0.task.dao.bean;

import java.io.Serializable;

/**
 * 文档/微课列表里的文件夹，由 DocsListFragment 从 folders 数组里逐个赋值
 */
public class DocFolder implements Serializable {

    private int folderId;
    private String folderName;
    private String folderType;
    /**
     * Kept as the text it was given; nothing here parses it as a date.
     */
    private String createDatetime;

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }
}
