package org.privevio.lib.dao;

import java.util.List;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.Generated;

@Entity(nameInDb = "HistoryNote")
public class HistoryNote {
    @Id(autoincrement = true)
    @Property(nameInDb = "Id")
    private Long id;
    @Property(nameInDb = "title")
    private String title;
    @Property(nameInDb = "titleStatus")
    private int titleStatus;
    @Property(nameInDb = "html")
    private String html;
    @Property(nameInDb = "desc")
    private String desc;
    @Property(nameInDb = "syncId")
    private long syncId;
    @Property(nameInDb = "see")
    private int see;
    @Property(nameInDb = "contentsId")
    private Long contentsId;
    @Property(nameInDb = "updateTime")
    private long updateTime;
    @Property(nameInDb = "user")
    private Long user;
    @Property(nameInDb = "file")
    private Long file;
    @Property(nameInDb = "img")
    private Long img;
    @Property(nameInDb = "localId")
    private long localId;
    @ToOne(joinProperty = "img")
    private HistoryNoteImages noteImage;
    @ToMany(referencedJoinProperty = "note")
    private List<HistoryNoteImages> noteImages;
    /** Used to resolve relations */
    @Generated(hash = -2111189300)
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated(hash = 1257398216)
    private transient HistoryNoteDao myDao;
    @Generated(hash = -454396006)
    private transient Long noteImage__resolvedKey;
    @Generated(hash = -1050626460)
    public HistoryNote(Long id, String title, int titleStatus, String html, String desc, long syncId, int see, Long contentsId, long updateTime, Long user, Long file, Long img, long localId) {
        this.id = id;
        this.title = title;
        this.titleStatus = titleStatus;
        this.html = html;
        this.desc = desc;
        this.syncId = syncId;
        this.see = see;
        this.contentsId = contentsId;
        this.updateTime = updateTime;
        this.user = user;
        this.file = file;
        this.img = img;
        this.localId = localId;
    }
    @Generated(hash = -1291945440)
    public HistoryNote() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getTitleStatus() {
        return this.titleStatus;
    }
    public void setTitleStatus(int titleStatus) {
        this.titleStatus = titleStatus;
    }
    public String getHtml() {
        return this.html;
    }
    public void setHtml(String html) {
        this.html = html;
    }
    public String getDesc() {
        return this.desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public long getSyncId() {
        return this.syncId;
    }
    public void setSyncId(long syncId) {
        this.syncId = syncId;
    }
    public int getSee() {
        return this.see;
    }
    public void setSee(int see) {
        this.see = see;
    }
    public Long getContentsId() {
        return this.contentsId;
    }
    public void setContentsId(Long contentsId) {
        this.contentsId = contentsId;
    }
    public long getUpdateTime() {
        return this.updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public Long getUser() {
        return this.user;
    }
    public void setUser(Long user) {
        this.user = user;
    }
    public Long getFile() {
        return this.file;
    }
    public void setFile(Long file) {
        this.file = file;
    }
    public Long getImg() {
        return this.img;
    }
    public void setImg(Long img) {
        this.img = img;
    }
    public long getLocalId() {
        return this.localId;
    }
    public void setLocalId(long localId) {
        this.localId = localId;
    }
    /** To-one relationship, resolved on first access. */
    @Generated(hash = -1906827302)
    public HistoryNoteImages getNoteImage() {
        Long __key = this.img;
        if (noteImage__resolvedKey == null || !noteImage__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HistoryNoteImagesDao targetDao = daoSession.getHistoryNoteImagesDao();
            HistoryNoteImages noteImageNew = targetDao.load(__key);
            synchronized (this) {
                noteImage = noteImageNew;
                noteImage__resolvedKey = __key;
            }
        }
        return noteImage;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = -427180206)
    public void setNoteImage(HistoryNoteImages noteImage) {
        synchronized (this) {
            this.noteImage = noteImage;
            img = noteImage == null ? null : noteImage.getId();
            noteImage__resolvedKey = img;
        }
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 545884873)
    public List<HistoryNoteImages> getNoteImages() {
        if (noteImages == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HistoryNoteImagesDao targetDao = daoSession.getHistoryNoteImagesDao();
            List<HistoryNoteImages> noteImagesNew = targetDao._queryHistoryNote_NoteImages(id);
            synchronized (this) {
                if (noteImages == null) {
                    noteImages = noteImagesNew;
                }
            }
        }
        return noteImages;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 2042793930)
    public synchronized void resetNoteImages() {
        noteImages = null;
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
    @Generated(hash = -1984398626)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getHistoryNoteDao() : null;
    }
}
