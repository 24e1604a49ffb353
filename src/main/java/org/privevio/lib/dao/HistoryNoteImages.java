package org.privevio.lib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "HistoryNoteImages")
public class HistoryNoteImages {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "key")
    private String key;
    @Property(nameInDb = "note")
    private long note;
    @Property(nameInDb = "localPath")
    private Long localPath;
    @Property(nameInDb = "img")
    private Long img;
    @ToOne(joinProperty = "img")
    private HistoryImages image;
    @ToOne(joinProperty = "localPath")
    private HistoryImages localImage;
    /** Used to resolve relations */
    @Generated(hash = -2111189300)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = -322814096)
    private transient HistoryNoteImagesDao myDao;
    @Generated(hash = -492359828)
    private transient Long image__resolvedKey;
    @Generated(hash = 548324583)
    private transient Long localImage__resolvedKey;
    @Generated(hash = -947794412)
    public HistoryNoteImages(Long id, String key, long note, Long localPath, Long img) {
        this.id = id;
        this.key = key;
        this.note = note;
        this.localPath = localPath;
        this.img = img;
    }
    @Generated(hash = -884954376)
    public HistoryNoteImages() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getKey() {
        return this.key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public long getNote() {
        return this.note;
    }
    public void setNote(long note) {
        this.note = note;
    }
    public Long getLocalPath() {
        return this.localPath;
    }
    public void setLocalPath(Long localPath) {
        this.localPath = localPath;
    }
    public Long getImg() {
        return this.img;
    }
    public void setImg(Long img) {
        this.img = img;
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 229170238)
    public HistoryImages getImage() {
        Long __key = this.img;
        if (image__resolvedKey == null || !image__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HistoryImagesDao targetDao = daoSession.getHistoryImagesDao();
            HistoryImages imageNew = targetDao.load(__key);
            synchronized (this) {
                image = imageNew;
                image__resolvedKey = __key;
            }
        }
        return image;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = -1300015534)
    public void setImage(HistoryImages image) {
        synchronized (this) {
            this.image = image;
            img = image == null ? null : image.getId();
            image__resolvedKey = img;
        }
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 1931526911)
    public HistoryImages getLocalImage() {
        Long __key = this.localPath;
        if (localImage__resolvedKey == null || !localImage__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HistoryImagesDao targetDao = daoSession.getHistoryImagesDao();
            HistoryImages localImageNew = targetDao.load(__key);
            synchronized (this) {
                localImage = localImageNew;
                localImage__resolvedKey = __key;
            }
        }
        return localImage;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 248216411)
    public void setLocalImage(HistoryImages localImage) {
        synchronized (this) {
            this.localImage = localImage;
            localPath = localImage == null ? null : localImage.getId();
            localImage__resolvedKey = localPath;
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
    @Generated(hash = -1702460682)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getHistoryNoteImagesDao() : null;
    }
}
