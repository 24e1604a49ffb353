package com.telririx.doclib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "history_docs")
public class HistoryDocs {
    @Id(autoincrement = true)
    @Property(nameInDb = "ID")
    private Long ID;
    @Property(nameInDb = "docId")
    private long docId;
    @Property(nameInDb = "title")
    private String title;
    @Property(nameInDb = "isTitle")
    private int isTitle;
    @Property(nameInDb = "fileId")
    private Long fileId;
    @Property(nameInDb = "createTime")
    private long createTime;
    @ToOne(joinProperty = "fileId")
    private File file;
    /** Used to resolve relations */
    @Generated(hash = -2111189300)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = 1923641247)
    private transient HistoryDocsDao myDao;
    @Generated(hash = -355500301)
    private transient Long file__resolvedKey;
    @Generated(hash = -277170075)
    public HistoryDocs(Long ID, long docId, String title, int isTitle, Long fileId, long createTime) {
        this.ID = ID;
        this.docId = docId;
        this.title = title;
        this.isTitle = isTitle;
        this.fileId = fileId;
        this.createTime = createTime;
    }
    @Generated(hash = -2013945879)
    public HistoryDocs() {
    }
    public Long getID() {
        return this.ID;
    }
    public void setID(Long ID) {
        this.ID = ID;
    }
    public long getDocId() {
        return this.docId;
    }
    public void setDocId(long docId) {
        this.docId = docId;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getIsTitle() {
        return this.isTitle;
    }
    public void setIsTitle(int isTitle) {
        this.isTitle = isTitle;
    }
    public Long getFileId() {
        return this.fileId;
    }
    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = -256748284)
    public File getFile() {
        Long __key = this.fileId;
        if (file__resolvedKey == null || !file__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FileDao targetDao = daoSession.getFileDao();
            File fileNew = targetDao.load(__key);
            synchronized (this) {
                file = fileNew;
                file__resolvedKey = __key;
            }
        }
        return file;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1153368601)
    public void setFile(File file) {
        synchronized (this) {
            this.file = file;
            fileId = file == null ? null : file.getID();
            file__resolvedKey = fileId;
        }
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = 873769406)
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = -624316952)
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated(hash = -1483884546)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = -982136921)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getHistoryDocsDao() : null;
    }
}
