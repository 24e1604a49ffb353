package com.telririx.doclib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "docs")
public class Docs {
    @Id(autoincrement = true)
    @Property(nameInDb = "ID")
    private Long ID;
    @Property(nameInDb = "title")
    private String title;
    @Property(nameInDb = "isTitle")
    private int isTitle;
    @Property(nameInDb = "type")
    private int type;
    @Property(nameInDb = "status")
    private int status;
    @Property(nameInDb = "syncStatus")
    private int syncStatus;
    @Property(nameInDb = "see")
    private int see;
    @Property(nameInDb = "fileId")
    private Long fileId;
    @Property(nameInDb = "folderId")
    private Long folderId;
    @Property(nameInDb = "cloudId")
    private Long cloudId;
    @Property(nameInDb = "userId")
    private long userId;
    @Property(nameInDb = "kdocId")
    private String kdocId;
    @Property(nameInDb = "kgroupId")
    private String kgroupId;
    @Property(nameInDb = "kopenfileid")
    private String kopenfileid;
    @Property(nameInDb = "createTime")
    private long createTime;
    @Property(nameInDb = "updateTime")
    private long updateTime;
    @ToOne(joinProperty = "fileId")
    private File file;
    /** Used to resolve relations */
    @Generated(hash = -2111189300)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = -1255184475)
    private transient DocsDao myDao;
    @Generated(hash = -355500301)
    private transient Long file__resolvedKey;
    @Generated(hash = 936912793)
    public Docs(Long ID, String title, int isTitle, int type, int status, int syncStatus, int see, Long fileId, Long folderId, Long cloudId, long userId, String kdocId, String kgroupId, String kopenfileid, long createTime, long updateTime) {
        this.ID = ID;
        this.title = title;
        this.isTitle = isTitle;
        this.type = type;
        this.status = status;
        this.syncStatus = syncStatus;
        this.see = see;
        this.fileId = fileId;
        this.folderId = folderId;
        this.cloudId = cloudId;
        this.userId = userId;
        this.kdocId = kdocId;
        this.kgroupId = kgroupId;
        this.kopenfileid = kopenfileid;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
    @Generated(hash = 1425539687)
    public Docs() {
    }
    public Long getID() {
        return this.ID;
    }
    public void setID(Long ID) {
        this.ID = ID;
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
    public int getType() {
        return this.type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getStatus() {
        return this.status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getSyncStatus() {
        return this.syncStatus;
    }
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
    public int getSee() {
        return this.see;
    }
    public void setSee(int see) {
        this.see = see;
    }
    public Long getFileId() {
        return this.fileId;
    }
    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }
    public Long getFolderId() {
        return this.folderId;
    }
    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }
    public Long getCloudId() {
        return this.cloudId;
    }
    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }
    public long getUserId() {
        return this.userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public String getKdocId() {
        return this.kdocId;
    }
    public void setKdocId(String kdocId) {
        this.kdocId = kdocId;
    }
    public String getKgroupId() {
        return this.kgroupId;
    }
    public void setKgroupId(String kgroupId) {
        this.kgroupId = kgroupId;
    }
    public String getKopenfileid() {
        return this.kopenfileid;
    }
    public void setKopenfileid(String kopenfileid) {
        this.kopenfileid = kopenfileid;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public long getUpdateTime() {
        return this.updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    /** The title as used in file names: "/" cannot appear in a file name and becomes "-". */
    public String getDocTitle() {
        return this.title.replaceAll("/", "-");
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
    @Generated(hash = -1596259549)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDocsDao() : null;
    }
}
