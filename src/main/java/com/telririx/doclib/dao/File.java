package com.telririx.doclib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "file")
public class File {
    @Id(autoincrement = true)
    @Property(nameInDb = "ID")
    private Long ID;
    @Property(nameInDb = "fileName")
    private String fileName;
    @Property(nameInDb = "syncStatus")
    private int syncStatus;
    @Property(nameInDb = "rootId")
    private Long rootId;
    @ToOne(joinProperty = "rootId")
    private RootFile rootFile;
    /** Used to resolve relations */
    @Generated(hash = -2111189300)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = 1142009220)
    private transient FileDao myDao;
    @Generated(hash = 821358069)
    private transient Long rootFile__resolvedKey;
    @Generated(hash = 461464256)
    public File(Long ID, String fileName, int syncStatus, Long rootId) {
        this.ID = ID;
        this.fileName = fileName;
        this.syncStatus = syncStatus;
        this.rootId = rootId;
    }
    @Generated(hash = -169128664)
    public File() {
    }
    public Long getID() {
        return this.ID;
    }
    public void setID(Long ID) {
        this.ID = ID;
    }
    public String getFileName() {
        return this.fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public int getSyncStatus() {
        return this.syncStatus;
    }
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
    public Long getRootId() {
        return this.rootId;
    }
    public void setRootId(Long rootId) {
        this.rootId = rootId;
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = -61520990)
    public RootFile getRootFile() {
        Long __key = this.rootId;
        if (rootFile__resolvedKey == null || !rootFile__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RootFileDao targetDao = daoSession.getRootFileDao();
            RootFile rootFileNew = targetDao.load(__key);
            synchronized (this) {
                rootFile = rootFileNew;
                rootFile__resolvedKey = __key;
            }
        }
        return rootFile;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 176919501)
    public void setRootFile(RootFile rootFile) {
        synchronized (this) {
            this.rootFile = rootFile;
            rootId = rootFile == null ? null : rootFile.getID();
            rootFile__resolvedKey = rootId;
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
    @Generated(hash = 779877604)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFileDao() : null;
    }
}
