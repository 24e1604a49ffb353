/*
 * Data-access singleton for the note app's local SQLite store, built on one greenDAO session. It
 * keeps notes with their HTML, image links (NoteImages pointing at Images rows for a local path
 * and an uploaded copy), history snapshots, OCR scans, users, files, search records and failed
 * remote-delete batches. It ties note edits to remote upload and deletion through QiniuUpload,
 * QiniuUtils and EventBus messages. Most queries are scoped to the local User found by the
 * logged-in unionid in UserContants.userBean, and many methods do nothing or return null when that
 * user or the target row is missing. Bulk column changes use raw SQL followed by detachAll. Public
 * static fields carry sync state between these methods and their callers.
 */
package org.privevio.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.qiniu.storage.model.BatchStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;
import org.privevio.lib.bean.ChapterBean;
import org.privevio.lib.bean.ChapterImagesBean;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.event.NoteImageEventMsg;
import org.privevio.lib.event.QiniuEventMsg;
import org.privevio.lib.event.QiniuRecordEventMsg;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.KeyUtils;
import org.privevio.lib.utils.QiniuUpload;
import org.privevio.lib.utils.QiniuUtils;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.lib.utils.WlUtils;

public class DaoManager {

    /**
     * Status value for a row that has been uploaded; written to the syncStatus of Note and Files
     * rows.
     */
    public static final int SYNCYES = 1;
    /**
     * Default not-yet-synced status 0. New Files, EditImage and HistoryRecordImage rows get it,
     * and it is the filter for pending work.
     */
    public static final int DEFALUTNO = 0;
    /**
     * HTML of the note last passed to saveHistoryNote(Note), set before the history comparison
     * runs.
     */
    public static String editAfterHtml = "";
    private Context context;

    private static DaoManager daoManager;  //静态单例
    private DaoMaster mDaoMaster;          //采用单例开发
    private DaoSession mDaoSession;        //维护数据库sqllite
    /**
     * Handle reused by the raw ContentValues updates; each such method reassigns it from
     * getWritableDatabase first.
     */
    private SQLiteDatabase db;
    private JQDBOpenHelper mHelper;

    /**
     * These DAO fields start null except noteDao and userDao, and are filled lazily by the
     * matching is...Dao helper before each use.
     */
    private NoteDao noteDao;
    private OcrScanDao ocrScanDao;
    private UserDao userDao;
    private FilesDao filesDao;
    private NoteImagesDao noteImagesDao;
    private ImagesDao imagesDao;
    private EditImageDao editImageDao;
    private QiniuFailDao qiniuFailDao;
    private HistoryNoteDao historyNoteDao;
    private HistoryImagesDao historyImagesDao;
    private HistoryNoteImagesDao historyNoteImagesDao;
    private HistoryRecordImageDao historyRecordImageDao;
    private SearchRecordDao searchRecordDao;

    /**
     * HTML snapshot tied to syncing: syncLocal sets it to the merged HTML or to empty,
     * updateSyncNode sets it to the note's HTML, and recoveryNote clears it.
     */
    public static String recordHtml = "";
    /**
     * Within this class only recoveryNote writes it, resetting it to 0.
     */
    public static int recordSyncFile;
    /**
     * Set by saveNote(NoteEventMsg, Context): 0 for blank content, or the message's save type when
     * an unsynced file is handed to upload.
     */
    public static int saveType = 0;

    /**
     * Opens or creates the database file through JQDBOpenHelper and wraps the writable connection
     * in a DaoMaster and a single DaoSession that every DAO here comes from. It also turns on
     * greenDAO SQL and value logging for every query built afterwards.
     */
    public DaoManager(Context context) {
        this.context = context;
        mHelper = new JQDBOpenHelper(context, "privevio-word-2.db", null);
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        noteDao = mDaoSession.getNoteDao();
        userDao = mDaoSession.getUserDao();
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    /**
     * Double-checked lazy creation: only the first caller's context is kept, and later contexts
     * are ignored.
     */
    public static DaoManager getInstance(Context context) {
        if (daoManager == null) {
            synchronized (DaoManager.class) {
                if (daoManager == null) {
                    daoManager = new DaoManager(context);
                }
            }
        }
        return daoManager;
    }

    /**
     * 获取可写数据库
     */
    private SQLiteDatabase getWritableDatabase() {
        // Recreates the helper if it was cleared; it uses the same file name as the constructor,
        // so both point at one database.
        if (mHelper == null) {
            mHelper = new JQDBOpenHelper(context, "privevio-word-2.db", null);
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * 获取可读数据库
     */
    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null) {
            mHelper = new JQDBOpenHelper(context, "privevio-word-2.db", null);
        }
        return mHelper.getReadableDatabase();
    }

    //如果是空的重新获取OcrScan对象
    private void isOcrScanDao() {
        if (ocrScanDao == null) {
            ocrScanDao = mDaoSession.getOcrScanDao();
        }
    }

    //如果是空的重新获取Note对象
    private void isNoteDao() {
        if (noteDao == null) {
            noteDao = mDaoSession.getNoteDao();
        }
    }

    //如果是空的重新获取HistoryNote对象
    private void isHistoryNoteDao() {
        if (historyNoteDao == null) {
            historyNoteDao = mDaoSession.getHistoryNoteDao();
        }
    }

    //如果是空的重新获取HistoryImages对象
    private void isHistoryImagesDao() {
        if (historyImagesDao == null) {
            historyImagesDao = mDaoSession.getHistoryImagesDao();
        }
    }

    //如果是空的重新获取HistoryNoteImages对象
    private void isHistoryNoteImagesDao() {
        if (historyNoteImagesDao == null) {
            historyNoteImagesDao = mDaoSession.getHistoryNoteImagesDao();
        }
    }

    //如果是空的重新获取Files对象
    private void isFilesDao() {
        if (filesDao == null) {
            filesDao = mDaoSession.getFilesDao();
        }
    }

    //如果是空的重新获取User对象
    private void isUserDao() {
        if (userDao == null) {
            userDao = mDaoSession.getUserDao();
        }
    }

    //如果是空的重新获取NoteImages对象
    private void isNoteImagesDao() {
        if (noteImagesDao == null) {
            noteImagesDao = mDaoSession.getNoteImagesDao();
        }
    }

    //如果是空的重新获取HistoryRecordImage对象
    private void isHistoryRecordImagesDao() {
        if (historyRecordImageDao == null) {
            historyRecordImageDao = mDaoSession.getHistoryRecordImageDao();
        }
    }

    //如果是空的重新获取Images对象
    private void isImagesDao() {
        if (imagesDao == null) {
            imagesDao = mDaoSession.getImagesDao();
        }
    }

    //如果是空的重新获取SearchRecord对象
    private void isSearchRecordDao() {
        if (searchRecordDao == null) {
            searchRecordDao = mDaoSession.getSearchRecordDao();
        }
    }

    //如果是空的重新获取QiniuFail对象
    private void isQiniuFailDao() {
        if (qiniuFailDao == null) {
            qiniuFailDao = mDaoSession.getQiniuFailDao();
        }
    }

    //如果是空的重新获取EditImage对象
    private void isEditImageDao() {
        if (editImageDao == null) {
            editImageDao = mDaoSession.getEditImageDao();
        }
    }


    /**
     * Returns one page of scans, newest update first. The two whereOr groups are ANDed, so a row
     * matches when its contentsId is the given one or 0 and its userId is the current user's, null
     * or 0. Example: index 20 and limit 10 skip 20 rows and return up to 10. Returns null when
     * nobody is logged in or no local User row exists.
     */
    public List<OcrScan> getOcrScanLists(int index, int limit, long contentsId) {
        List<OcrScan> list = null;
        if (UserContants.userBean != null) {
            isOcrScanDao();
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                list = ocrScanDao.queryBuilder().whereOr(OcrScanDao.Properties.ContentsId.eq(contentsId), OcrScanDao.Properties.ContentsId.eq(0)).
                        whereOr(OcrScanDao.Properties.UserId.eq(user.getId()), OcrScanDao.Properties.UserId.isNull(), OcrScanDao.Properties.UserId.eq(0)).
                        orderDesc(OcrScanDao.Properties.UpdateTime).offset(index).limit(limit).list();
            }
        }
        return list;
    }

    /**
     * Primary-key lookup; limit(1) with unique() yields null when no row matches.
     */
    public OcrScan findOcrScan(long id) {
        isOcrScanDao();
        return ocrScanDao.queryBuilder().where(OcrScanDao.Properties.Id.eq(id)).limit(1).unique();
    }

    /**
     * Raw SQL update of every scan linked to the note. detachAll then drops cached OcrScan
     * entities, so later loads read the new contentsId rather than objects held in the session
     * cache.
     */
    public void setOcrScanContentsId(long noteId, long contentsId) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("contentsId", contentsId);
        db.update("OcrScan", values, "noteId = ?", new String[]{String.valueOf(noteId)});
        isOcrScanDao();
        ocrScanDao.detachAll();
    }

    /**
     * Deletes by id in SQL without removing an already-loaded entity from the session cache.
     */
    public void delOcrScan(Long id) {
        isOcrScanDao();
        ocrScanDao.queryBuilder().where(OcrScanDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Unlinks the scan from its note by storing 0 rather than null; null input is ignored.
     */
    public void clearOcrScanNoteId(OcrScan ocrScan) {
        if (ocrScan != null) {
            isOcrScanDao();
            ocrScan.setNoteId(0L);
            ocrScanDao.update(ocrScan);
        }
    }

    /**
     * Partial update: empty strings and a noteId of 0 or less leave stored values untouched. A
     * scan with userId 0 is adopted by the current user when one is found. updateTime is refreshed
     * only when updateFlag is true, so a caller can change content without moving the scan in the
     * list order of getOcrScanLists.
     */
    public void updateOcrScan(OcrScan ocrScan, String imgIds, String title, String desc, long noteId, boolean updateFlag) {
        isOcrScanDao();
        if (ocrScan != null) {
            if (!StringUtils.isEmpty(imgIds)) {
                ocrScan.setImgIds(imgIds);
            }
            if (!StringUtils.isEmpty(title)) {
                ocrScan.setTitle(title);
            }
            if (!StringUtils.isEmpty(desc)) {
                ocrScan.setDesc(desc);
            }
            if (noteId > 0) {
                ocrScan.setNoteId(noteId);
            }
            if (ocrScan.getUserId() == 0 && UserContants.userBean != null) {
                User user = findUser(UserContants.userBean.getUnionid());
                if (user != null) {
                    ocrScan.setUserId(user.getId());
                }
            }
            if (updateFlag) {
                ocrScan.setUpdateTime(TimeUtils.getCurrentTime());
            }
            ocrScanDao.update(ocrScan);
        }
    }

    /**
     * Inserts a scan titled with the current date, owned by user 0 unless a logged-in local User
     * exists. Its imgIds text holds the single image id, for example image id 42 gives "42". The
     * returned object carries the id assigned by insert.
     */
    public OcrScan addOcrScan(Images images, long contentsId) {
        isOcrScanDao();
        OcrScan ocrScan = new OcrScan();
        ocrScan.setTitle("扫描_" + TimeUtils.getCurrentDate());
        ocrScan.setCreateTime(TimeUtils.getCurrentTime());
        ocrScan.setUpdateTime(TimeUtils.getCurrentTime());
        ocrScan.setContentsId(contentsId);
        ocrScan.setNoteId(0L);
        ocrScan.setUserId(0L);
        if (UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                ocrScan.setUserId(user.getId());
            }
        }
        if (images != null) {
            ocrScan.setImgIds(images.getId() + "");
        }
        ocrScanDao.insert(ocrScan);
        return ocrScan;
    }

    /**
     * Every user-scoped query in this class starts from this lookup; it returns null when the
     * unionid has no local row.
     */
    public User findUser(String unionId) {
        isUserDao();
        return userDao.queryBuilder().where(UserDao.Properties.UnionID.eq(unionId)).limit(1).unique();
    }

    /**
     * Copies the logged-in profile into the local User table. An existing row gets sex and type
     * refreshed, and the nickname only when isUserName is true. A missing row is inserted after
     * the avatar URL, or a fixed default image URL when there is no avatar, is stored as an Images
     * row whose id becomes the user's img.
     */
    public void addUser(boolean isUserName) {
        if (UserContants.userBean != null) {
            isUserDao();
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                if (isUserName) {
                    user.setNickname(UserContants.userBean.getNickname());
                }
                user.setSex(UserContants.userBean.getSex());
                user.setType(UserContants.userBean.getUserType());
                userDao.update(user);
            } else {
                Images img = addImages(UserContants.userBean.getUser_avatar() != null ? UserContants.userBean.getUser_avatar().getImgUrl() : "http://v1.img.privevio.co/ico_share_logo.png", 0);
                if (img != null) {
                    User addUser = new User();
                    addUser.setUnionID(UserContants.userBean.getUnionid());
                    addUser.setNickname(UserContants.userBean.getNickname());
                    addUser.setSex(UserContants.userBean.getSex());
                    addUser.setType(UserContants.userBean.getUserType());
                    addUser.setImg(img.getId());
                    userDao.insert(addUser);
                }
            }
        }
    }


    /**
     * Files are keyed by their URL text; returns the first match or null.
     */
    public Files findFile(String fileUrl) {
        isFilesDao();
        return filesDao.queryBuilder().where(FilesDao.Properties.FileUrl.eq(fileUrl)).limit(1).unique();
    }

    /**
     * Called after an upload finishes. The event key is the file URL stored by addFiles, and a
     * matching row is marked SYNCYES; empty or unknown keys are ignored.
     */
    public void updateFile(QiniuEventMsg eventMsg) {
        if (!StringUtils.isEmpty(eventMsg.getKey())) {
            isFilesDao();
            Files files = findFile(eventMsg.getKey());
            if (files != null) {
                files.setSyncStatus(SYNCYES);
                filesDao.update(files);
            }
        }
    }

    /**
     * New files start as DEFALUTNO, so getNoSyncNotes and saveNote treat them as needing upload.
     */
    public Files addFiles(String fileUrl) {
        isFilesDao();
        Files files = new Files();
        files.setFileUrl(fileUrl);
        files.setSyncStatus(DEFALUTNO);
        filesDao.insert(files);
        return files;
    }

    /**
     * Overwrites URL and size of an existing image; a missing id does nothing.
     */
    public void updateImages(long id, String imgUrl, long imgSize) {
        isImagesDao();
        Images imgs = findImages(id);
        if (imgs != null) {
            imgs.setImgSize(imgSize);
            imgs.setImgUrl(imgUrl);
            imagesDao.update(imgs);
        }
    }

    public Images findImages(long id) {
        isImagesDao();
        return imagesDao.queryBuilder().where(ImagesDao.Properties.Id.eq(id)).unique();
    }

    /**
     * Inserts an image row and returns it with its new id, which callers link from NoteImages,
     * User or a note.
     */
    public Images addImages(String imgUrl, long imgSize) {
        isImagesDao();
        Images img = new Images();
        img.setImgSize(imgSize);
        img.setImgUrl(imgUrl);
        imagesDao.insert(img);
        return img;
    }

    public void delImages(Long id) {
        isImagesDao();
        imagesDao.queryBuilder().where(ImagesDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Loads a page of images whose ids are in the collection. No order is set, so page contents
     * follow database order.
     */
    public List<Images> getImagesByIds(Collection<?> collection, int index, int limit) {
        isImagesDao();
        return imagesDao.queryBuilder().where(ImagesDao.Properties.Id.in(collection)).offset(index).limit(limit).list();
    }

    /**
     * Bulk SQL delete by id set; cached entities stay attached.
     */
    public void delImageLists(Collection<?> collection) {
        isImagesDao();
        imagesDao.queryBuilder().where(ImagesDao.Properties.Id.in(collection)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public List<Images> getAllImgs() {
        isImagesDao();
        return imagesDao.loadAll();
    }

    /**
     * Builds a LIKE pattern that matches the key's characters in order with anything between them.
     * Example: "ab" becomes "%a%b%", which also matches "a cab". A null or empty key yields an
     * empty string.
     */
    private String getLikeStr(String key) {
        String s = "";
        if (!StringUtils.isEmpty(key)) {
            int length = key.length();
            for (int i = 0; i < length; i++) {
                int beginIndex = i;
                int endIndex = i + 1;
                s = s + "%" + key.substring(beginIndex, endIndex);
            }
            s = s + "%";
        }
        return s;
    }


    /**
     * EditImage records still at DEFALUTNO, waiting for sync.
     */
    public List<EditImage> getSyncEditRecordLists() {
        isEditImageDao();
        return editImageDao.queryBuilder().where(EditImageDao.Properties.SyncStatus.eq(DEFALUTNO)).list();
    }

    /**
     * Stores an HTML snapshot as a pending EditImage record.
     */
    public void addEditRecord(String html) {
        isEditImageDao();
        EditImage record = new EditImage();
        record.setRecord(html);
        record.setSyncStatus(DEFALUTNO);
        editImageDao.insert(record);
    }

    public void delAllEditRecord() {
        isEditImageDao();
        editImageDao.deleteAll();
    }

    /**
     * Attaches images to an existing NoteImages row found by key. oldName becomes the local image,
     * sized by FileUtils, only when none is linked yet. newName becomes the remote image, with
     * size 0, only when none is linked yet, so repeated calls never replace links. The row is
     * written even when nothing changed.
     */
    public void setNoteImage(String key, String oldName, String newName) {
        if (!StringUtils.isEmpty(key)) {
            isNoteImagesDao();
            NoteImages noteImages = findNoteImage(key);
            if (noteImages != null) {
                if (!StringUtils.isEmpty(oldName) && noteImages.getLocalImage() == null) {
                    Images oldImages = addImages(oldName, FileUtils.getFileSize(oldName));
                    if (oldImages != null) {
                        noteImages.setLocalPath(oldImages.getId());
                    }
                }
                if (!StringUtils.isEmpty(newName) && noteImages.getImage() == null) {
                    Images newImages = addImages(newName, 0);
                    if (newImages != null) {
                        noteImages.setImg(newImages.getId());
                    }
                }
                noteImagesDao.update(noteImages);
            }
        }
    }

    /**
     * Keys are looked up with limit(1), so when several rows share a key the first one is
     * returned.
     */
    public NoteImages findNoteImage(String key) {
        isNoteImagesDao();
        return noteImagesDao.queryBuilder().where(NoteImagesDao.Properties.Key.eq(key)).limit(1).unique();
    }

    /**
     * Removes the link row, then both Images rows it references, resolved through the link's
     * getters.
     */
    private void deleteNoteImage(NoteImages noteImages) {
        if (noteImages != null) {
            isNoteImagesDao();
            isImagesDao();
            noteImagesDao.delete(noteImages);
            if (noteImages.getLocalImage() != null) {
                imagesDao.delete(noteImages.getLocalImage());
            }
            if (noteImages.getImage() != null) {
                imagesDao.delete(noteImages.getImage());
            }
        }
    }

    /**
     * Unlike insertNoteImage, this takes entities and needs a non-null note, whose id becomes the
     * owner.
     */
    private void addNoteImages(String key, Images localImg, Images newImg, Note note) {
        isNoteImagesDao();
        NoteImages noteImages = new NoteImages();
        noteImages.setKey(key);
        if (newImg != null) {
            noteImages.setImg(newImg.getId());
        }
        if (localImg != null) {
            noteImages.setLocalPath(localImg.getId());
        }
        noteImages.setNote(note.getId());
        noteImagesDao.insert(noteImages);
    }

    /**
     * Handles a new local image for a note. It needs a positive note id that exists, plus both a
     * path and a key. The file is stored as an Images row sized by FileUtils, then linked with
     * only the local image set and no remote copy yet.
     */
    public void addNoteImage(NoteImageEventMsg noteImageEventMsg) {
        if (noteImageEventMsg != null && noteImageEventMsg.getNoteId() > 0) {
            Note note = findNote(noteImageEventMsg.getNoteId());
            if (note != null) {
                if (!StringUtils.isEmpty(noteImageEventMsg.getImgPath())
                        && !StringUtils.isEmpty(noteImageEventMsg.getKey())) {
                    Images localImage = addImages(noteImageEventMsg.getImgPath(), FileUtils.getFileSize(noteImageEventMsg.getImgPath()));
                    if (localImage != null) {
                        insertNoteImage(noteImageEventMsg.getKey(), localImage.getId(), 0, noteImageEventMsg.getNoteId());
                    }
                }
            }
        }
    }

    /**
     * The second argument is stored as the local path when positive, the third as the remote img
     * when positive, and the fourth always as the owning note. Example: addNoteImage passes (key,
     * localId, 0, noteId), leaving img unset; syncLocal passes (key, 0, imageId, noteId), leaving
     * the local path unset.
     */
    public void insertNoteImage(String key, long imgId, long noteId, long syncId) {
        isNoteImagesDao();
        NoteImages noteImages = new NoteImages();
        noteImages.setKey(key);
        if (noteId > 0) {
            noteImages.setImg(noteId);
        }
        if (imgId > 0) {
            noteImages.setLocalPath(imgId);
        }
        noteImages.setNote(syncId);
        noteImagesDao.insert(noteImages);
    }

    /**
     * Records the remote copy after a note image upload. Its URL is the token's image URL prefix
     * plus the key, and its size comes from the upload response. Links that already have a remote
     * image are left alone.
     */
    public void updateNoteImage(QiniuEventMsg eventMsg) {
        if (eventMsg != null && !StringUtils.isEmpty(eventMsg.getKey())) {
            isNoteImagesDao();
            NoteImages noteImages = findNoteImage(eventMsg.getKey());
            if (noteImages != null) {
                if (noteImages.getImage() == null) {
                    Images images = addImages(UserContants.qiniuTokenBean.getData().getImg().getUrl() + eventMsg.getKey(), eventMsg.getInfo().totalSize);
                    if (images != null) {
                        noteImages.setImg(images.getId());
                        noteImagesDao.update(noteImages);
                    }
                }
            }
        }
    }

    /**
     * 创建NOTE
     *
     * @param contentsId
     */
    public long createNote(long contentsId) {
        // Every new note gets its own unsynced Files row, whose URL is a KeyUtils key built from
        // the logged-in user's id, or from 0 when logged out. The note starts empty with syncId 0,
        // see 0 and user 0 unless a local User exists. The returned id is the one assigned by
        // insert.
        isNoteDao();
        Files file = addFiles(KeyUtils.getWlKey(UserContants.userBean != null ? UserContants.userBean.getId() : 0));
        Note note = new Note();
        if (file != null) {
            note.setFile(file.getId());
        }
        note.setTitleStatus(0);
        note.setSyncStatus(0);
        note.setHtml("");
        note.setDesc("");
        note.setSyncId(0L);
        note.setUpdateTime(TimeUtils.getCurrentTime());
        note.setSee(0);
        note.setContentsId(contentsId);
        note.setUser(0L);
        if (UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                note.setUser(user.getId());
            }
        }
        noteDao.insert(note);
        return note.getId();
    }

    /**
     * Final save from the editor. Blank content means no text once tags are stripped and no <img
     * tag. For blank content with save type SYNCYES, a note that was ever synced (syncId > 0) is
     * saved empty and a never-synced one is deleted; any other save type saves it. Non-blank
     * content is saved, and if its file is still unsynced, saveType records the request before
     * QiniuUpload starts the file upload.
     */
    public void saveNote(NoteEventMsg noteEventMsg, Context context) {
        if (noteEventMsg != null && noteEventMsg.getNoteId() > 0) {
            isNoteDao();
            Note note = findNote(noteEventMsg.getNoteId());
            if (note != null) {
                // Null HTML is replaced with "" so the toLowerCase call below has a string to work
                // on.
                if (StringUtils.isEmpty(noteEventMsg.getHtml())) {
                    noteEventMsg.setHtml("");
                }
                if (StringUtils.isEmpty(HtmlUtils.HtmlToStr(noteEventMsg.getHtml())) &&
                        noteEventMsg.getHtml().toLowerCase().indexOf("<img") < 0) {
                    saveType = 0;
                    if (noteEventMsg.getSaveType() == DaoManager.SYNCYES) {
                        if (note.getSyncId() > 0) {
                            saveNote(note, noteEventMsg);
                        } else {
                            deleteNote(note);
                        }
                    } else {
                        saveNote(note, noteEventMsg);
                    }
                } else {
                    saveNote(note, noteEventMsg);
                    if (note.getFiles() != null && note.getFiles().getSyncStatus() == 0) {
                        saveType = noteEventMsg.getSaveType();
                        QiniuUpload.UploadFile(context, note.getFiles().getFileUrl());
                    }
                }
            }
        }
    }

    /**
     * Deletes a note and its images. The cover is cleared first so the note no longer points at a
     * NoteImages row that is about to go. Each image key still used by a history snapshot is kept
     * remotely and logged as a HistoryRecordImage; the other keys are collected for remote
     * deletion. History rows lose their syncId and contentsId link before the note row is deleted.
     */
    public void deleteNote(Note note) {
        if (note != null) {
            isNoteDao();
            String delKey = "";
            try {
                List<NoteImages> list = note.getNoteImages();
                if (note.getNoteImage() != null) {
                    note.setImg(0L);
                    noteDao.update(note);
                }
                if (list != null && list.size() > 0) {
                    int i, length = list.size();
                    for (i = 0; i < length; i++) {
                        HistoryNoteImages historyNoteImages = findHistoryNoteImages(list.get(i).getKey());
                        if (historyNoteImages != null) {
                            addRecordImages(list.get(i).getKey());
                        } else {
                            delKey += list.get(i).getKey() + ",";
                        }
                        deleteNoteImage(list.get(i));
                    }
                    // Posted once after all images are handled, not once per image.
                    QiniuRecordEventMsg eventMsg = new QiniuRecordEventMsg();
                    eventMsg.setType(8021);
                    EventBus.getDefault().post(eventMsg);
                }
                setHistoryNoteSyncId(note.getId(), 0L);
                setHistoryNoteContentIdbyLocalId(note.getId(), 0);
                noteDao.delete(note);
            } catch (Exception e) {
            } finally {
                // Runs in finally, so collected keys are still deleted remotely when an earlier
                // step throws. The trailing comma adds no empty key, because String.split drops
                // trailing empty strings.
                delQiniuImgs(delKey);
            }
        }
    }


    /**
     * Writes editor HTML into the note and derives desc and, unless the title was set by hand
     * (titleStatus not 0), the title. It then walks the note's images and makes the one whose
     * "img-<key>" marker appears earliest in the HTML the cover. Example: key a at offset 120 and
     * key b at offset 40 make b the cover. An image in the HTML with only a local copy triggers an
     * upload event. An image missing from the HTML is removed only for SYNCYES saves, and its
     * remote deletion is skipped when history still uses the key.
     */
    public void saveNote(Note note, NoteEventMsg noteEventMsg) {
        int index = -1;
        note.setUpdateTime(TimeUtils.getCurrentTime());
        note.setHtml(noteEventMsg.getHtml());
        note.setDesc(HtmlUtils.HtmlToStr(noteEventMsg.getHtml()));
        if (note.getTitleStatus() == 0) {
            note.setTitle(HtmlUtils.getTitle(noteEventMsg.getHtml()));
        }
        if (note.getUserInfo() == null && UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                note.setUser(user.getId());
            }
        }
        List<NoteImages> list = note.getNoteImages();
        List<NoteImages> removed = new ArrayList<>();
        String delKey = "";
        if (list != null && list.size() > 0) {
            int i, length = list.size();
            String html = noteEventMsg.getHtml();
            int minIndex = Integer.MAX_VALUE;
            for (i = 0; i < length; i++) {
                int indexof = html.indexOf("img-" + list.get(i).getKey());
                if (indexof > -1) {
                    if (minIndex > indexof) {
                        index = i;
                        minIndex = indexof;
                    }
                    if (list.get(i).getImage() == null && list.get(i).getLocalImage() != null) {
                        NoteImageEventMsg eventMsg = new NoteImageEventMsg();
                        eventMsg.setType(8016);
                        eventMsg.setKey(list.get(i).getKey());
                        eventMsg.setImgPath(list.get(i).getLocalImage().getImgUrl());
                        EventBus.getDefault().post(eventMsg);
                    }
                } else if (noteEventMsg.getSaveType() == DaoManager.SYNCYES) {
                    HistoryNoteImages historyNoteImages = findHistoryNoteImages(list.get(i).getKey());
                    if (historyNoteImages != null) {
                        addRecordImages(list.get(i).getKey());
                    } else {
                        delKey += list.get(i).getKey() + ",";
                    }
                    deleteNoteImage(list.get(i));
                    removed.add(list.get(i));
                }
            }
            // Posted whenever the note has any images, even when none were removed.
            QiniuRecordEventMsg eventMsg2 = new QiniuRecordEventMsg();
            eventMsg2.setType(8021);
            EventBus.getDefault().post(eventMsg2);
        }
        // The cover is the chosen NoteImages id, or 0 when no image marker appears.
        if (index > -1) {
            note.setImg(list.get(index).getId());
        } else {
            note.setImg(0L);
        }
        // Drops removed links from the entity's cached to-many list, so later getNoteImages calls
        // on this object do not return deleted rows.
        if (list != null) {
            list.removeAll(removed);
        }
        noteDao.update(note);
        // WlUtils.write runs only for notes that have a Files row.
        if (note.getFiles() != null) {
            WlUtils.write(note);
        }
        // The trailing comma is stripped before the background remote delete.
        if (!StringUtils.isEmpty(delKey)) {
            delQiniuImgs(delKey.substring(0, delKey.length() - 1));
        }
    }

    /**
     * Targets the note by server sync id and marks its title as set by hand (titleStatus 1), so
     * later saves stop deriving the title from HTML.
     */
    public void setNoteTitle(String title, long syncId) {
        Note note = findSyncNote(syncId);
        if (note != null) {
            note.setTitle(title);
            note.setTitleStatus(1);
            noteDao.update(note);
        }
    }

    /**
     * Merges a server chapter into the local store and returns the local note id. With no note
     * given, the chapter's file URL finds an existing Files row and its note, or a new Files row
     * is added. A fresh empty note is inserted when none is found, so it has an id before images
     * are linked. Note fields are then overwritten from the chapter.
     */
    public long syncLocal(Note note, ChapterBean chapterBean, String objHtml) {
        isNoteDao();
        if (note == null) {
            Files files = findFile(chapterBean.getFile().getFileUrl());
            if (files != null) {
                note = findNoteByFile(files.getId());
            } else {
                files = addFiles(chapterBean.getFile().getFileUrl());
            }
            if (note == null) {
                note = new Note();
                noteDao.insert(note);
            }
            note.setFile(files.getId());
        }
        // Read after any insert above, so it is the id of a stored row.
        long id = note.getId();
        if (UserContants.userBean != null && note.getUserInfo() == null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                note.setUser(user.getId());
            }
        }
        note.setTitle(chapterBean.getTitle());
        note.setUpdateTime(TimeUtils.dateToTimestamp(chapterBean.getUpdateTime()));
        note.setDesc(HtmlUtils.HtmlToStr(objHtml).trim());
        note.setSyncId(chapterBean.getId());
        note.setTitleStatus(chapterBean.getTitleStatus());
        note.setSee(chapterBean.getSee());
        note.setContentsId(chapterBean.getContentsId());
        // The same earliest-marker rule as saveNote picks the cover, here over the chapter's image
        // list.
        int imgIndex = -1;
        List<ChapterImagesBean> list = chapterBean.getImgs();
        if (list != null && list.size() > 0) {
            int minIndex = Integer.MAX_VALUE;
            int i, length = list.size();
            for (i = 0; i < length; i++) {
                if (!StringUtils.isEmpty(list.get(i).getImgUrl())) {
                    NoteImages noteImages = findNoteImage(list.get(i).getImgUrl());
                    int indexof = objHtml.indexOf("img-" + list.get(i).getImgUrl());
                    if (indexof > -1 && minIndex > indexof) {
                        imgIndex = i;
                        minIndex = indexof;
                    }
                    // Unknown keys get a remote Images row (base URL plus key) linked to this
                    // note. For known keys with a local copy, the sized remote URL in the HTML is
                    // replaced by the local path, so the stored HTML points at files on the
                    // device.
                    if (noteImages == null) {
                        Images images = addImages(list.get(i).getBase_url().getBaseUrl() + list.get(i).getImgUrl(), list.get(i).getImgSize());
                        if (images != null) {
                            insertNoteImage(list.get(i).getImgUrl(), 0, images.getId(), note.getId());
                        }
                    } else {
                        if (noteImages.getLocalImage() != null) {
                            objHtml = objHtml.replace(list.get(i).getBase_url().getBaseUrl() + list.get(i).getImgUrl() + "?imageView/2/w/750", noteImages.getLocalImage().getImgUrl());
                        }
                    }
                }
            }
        }
        note.setHtml(objHtml);
        // Reset first, so a chapter without a matching image link leaves no stale cover.
        note.setImg(0L);
        if (imgIndex > -1) {
            NoteImages noteImages = findNoteImage(list.get(imgIndex).getImgUrl());
            if (noteImages != null) {
                note.setImg(noteImages.getId());
            }
        }
        // A chapter whose file base URL contains this fixed host string stays unsynced and clears
        // recordHtml. Every other chapter is marked synced, and recordHtml holds the merged HTML.
        if (chapterBean.getFile().getBase_url().getBaseUrl().indexOf("http://api.wordline.eato.cn/") > -1) {
            note.setSyncStatus(DaoManager.DEFALUTNO);
            recordHtml = "";
        } else {
            note.setSyncStatus(DaoManager.SYNCYES);
            recordHtml = objHtml;
        }
        noteDao.update(note);
        return id;
    }

    /**
     * Finds the note that owns a Files row; syncLocal uses it to reuse the note for a known file
     * URL.
     */
    public Note findNoteByFile(long fileId) {
        isNoteDao();
        return noteDao.queryBuilder().where(NoteDao.Properties.File.eq(fileId)).limit(1).unique();
    }

    /**
     * Deletes comma-separated remote keys on a new background thread, so the caller does not wait
     * for network calls. If the batch call returns null, the whole key string is saved as a type 1
     * QiniuFail for retry. Otherwise each status other than 200, 612 or 404 adds the key at the
     * same position to the failure list. Example: keys "a,b,c" with codes 200, 500 and 404 store
     * "b".
     */
    public void delQiniuImgs(final String delImgKeys) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(delImgKeys)) {
                    String[] key = delImgKeys.split(",");
                    BatchStatus[] batchStatus = QiniuUtils.delFiles(UserContants.qiniuTokenBean.getData().getAsKey().getAccessKey(),
                            UserContants.qiniuTokenBean.getData().getAsKey().getSecretKey(),
                            UserContants.qiniuTokenBean.getData().getImg().getBucket(),
                            key);
                    if (batchStatus == null) {
                        addQiniuFiles(delImgKeys, 1);
                    } else {
                        int i, length = batchStatus.length;
                        String failKeys = "";
                        for (i = 0; i < length; i++) {
                            if (batchStatus[i].code != 200 && batchStatus[i].code != 612 && batchStatus[i].code != 404) {
                                failKeys += key[i] + ",";
                            }
                        }
                        if (!StringUtils.isEmpty(failKeys)) {
                            failKeys = failKeys.substring(0, failKeys.length() - 1);
                            addQiniuFiles(failKeys, 1);
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Marks a note synced and moves its updateTime back by 30. Its file is also marked synced when
     * it was still pending.
     */
    public void updareNoteUpdatetime(Note note) {
        if (note != null) {
            isNoteDao();
            note.setSyncStatus(SYNCYES);
            note.setUpdateTime(note.getUpdateTime() - 30);
            noteDao.update(note);
            if (note.getFiles() != null && note.getFiles().getSyncStatus() == 0) {
                isFilesDao();
                note.getFiles().setSyncStatus(SYNCYES);
                filesDao.update(note.getFiles());
            }
        }
    }

    /**
     * Does the same as updareNoteUpdatetime and also copies title, title status, see and
     * contentsId from the server chapter.
     */
    public void updateSavedNote(Note note, ChapterBean chapterBean) {
        if (note != null && chapterBean != null) {
            isNoteDao();
            note.setSyncStatus(SYNCYES);
            note.setTitle(chapterBean.getTitle());
            note.setTitleStatus(chapterBean.getTitleStatus());
            note.setSee(chapterBean.getSee());
            note.setUpdateTime(note.getUpdateTime() - 30);
            note.setContentsId(chapterBean.getContentsId());
            noteDao.update(note);
            if (note.getFiles() != null && note.getFiles().getSyncStatus() == 0) {
                isFilesDao();
                note.getFiles().setSyncStatus(SYNCYES);
                filesDao.update(note.getFiles());
            }
        }
    }

    /**
     * Autosave path. HTML that HtmlUtils.equalHtml finds unchanged returns at once. Blank new
     * content is also refused when the stored note has a desc longer than 30 characters or more
     * than 3 images in its HTML, so a blank edit never wipes such a note. Otherwise the note is
     * marked unsynced and its fields and cover are recomputed as in saveNote, but no images are
     * deleted or uploaded here.
     */
    public void updateNote(NoteEventMsg noteEventMsg) {
        if (noteEventMsg != null && noteEventMsg.getNoteId() > 0) {
            isNoteDao();
            Note note = findNote(noteEventMsg.getNoteId());
            if (note != null) {
                if (StringUtils.isEmpty(noteEventMsg.getHtml())) {
                    noteEventMsg.setHtml("");
                }
                if (HtmlUtils.equalHtml(note.getHtml(), noteEventMsg.getHtml())) {
                    return;
                }
                String strTxt = HtmlUtils.HtmlToStr(noteEventMsg.getHtml());
                if (StringUtils.isEmpty(strTxt) && noteEventMsg.getHtml().toLowerCase().indexOf("<img") < 0 &&
                        (!StringUtils.isEmpty(note.getDesc()) && note.getDesc().length() > 30 ||
                                HtmlUtils.getImgStr(note.getHtml()).size() > 3)) {
                    return;
                }
                int index = -1;
                note.setUpdateTime(TimeUtils.getCurrentTime());
                note.setHtml(noteEventMsg.getHtml());
                note.setSyncStatus(0);
                note.setDesc(strTxt);
                if (note.getTitleStatus() == 0) {
                    note.setTitle(HtmlUtils.getTitle(noteEventMsg.getHtml()));
                }
                if (note.getUserInfo() == null && UserContants.userBean != null) {
                    User user = findUser(UserContants.userBean.getUnionid());
                    if (user != null) {
                        note.setUser(user.getId());
                    }
                }
                List<NoteImages> list = note.getNoteImages();
                if (list != null && list.size() > 0) {
                    int i, length = list.size(), minIndex = Integer.MAX_VALUE;
                    String html = noteEventMsg.getHtml();
                    for (i = 0; i < length; i++) {
                        int indexof = html.indexOf("img-" + list.get(i).getKey());
                        if (indexof > -1) {
                            if (minIndex > indexof) {
                                index = i;
                                minIndex = indexof;
                            }
                            if (list.get(i).getImage() == null) {
                                list.get(i).getLocalImage();
                            }
                        }
                    }
                }
                if (index > -1) {
                    note.setImg(list.get(index).getId());
                } else {
                    note.setImg(0L);
                }
                noteDao.update(note);
                // A file already marked synced is set back to DEFALUTNO so getNoSyncNotes finds
                // the note again, then the content is written out.
                if (note.getFiles() != null) {
                    if (note.getFiles().getSyncStatus() == SYNCYES) {
                        isFilesDao();
                        note.getFiles().setSyncStatus(DEFALUTNO);
                        filesDao.update(note.getFiles());
                    }
                    WlUtils.write(note);
                }
            }
        }
    }

    /**
     * Stores the server id without touching status or time.
     */
    public void setNoteSyncId(Note note, long syncId) {
        if (note != null) {
            isNoteDao();
            note.setSyncId(syncId);
            noteDao.update(note);
        }
    }

    /**
     * Called after a successful upload. An existing positive syncId is never replaced, the status
     * becomes SYNCYES, recordHtml keeps the uploaded HTML, and history rows of this local note get
     * the new syncId.
     */
    public void updateSyncNode(Note note, long syncId) {
        if (note != null) {
            isNoteDao();
            note.setUpdateTime(TimeUtils.getCurrentTime());
            if (syncId > 0 && note.getSyncId() <= 0) {
                note.setSyncId(syncId);
            }
            note.setSyncStatus(SYNCYES);
            noteDao.update(note);
            recordHtml = note.getHtml();
            if (syncId > 0) {
                setHistoryNoteSyncId(note.getId(), syncId);
            }
        }
    }

    /**
     * Only the note's status changes; its file row is not written.
     */
    public void updateSyncStatus(Note note) {
        if (note != null) {
            isNoteDao();
            isFilesDao();
            note.setSyncStatus(DaoManager.SYNCYES);
            noteDao.update(note);
        }
    }

    /**
     * Abandons a note that has no user info. It is snapshotted into history only when it has
     * visible text or an <img tag, and then deleted. Notes with a user are left as they are.
     */
    public void giveUp(Note note) {
        if (note != null && note.getUserInfo() == null) {
            if (!StringUtils.isEmpty(HtmlUtils.HtmlToStr(note.getHtml())) ||
                    note.getHtml().toLowerCase().indexOf("<img") > -1) {
                saveHistoryNote(note);
            }
            deleteNote(note);
        }
    }

    /**
     * Same as giveUp(Note), but finds the note by the message's local id; a non-positive id does
     * nothing.
     */
    public void giveUp(NoteEventMsg noteEventMsg) {
        if (noteEventMsg.getNoteId() > 0) {
            Note note = findNote(noteEventMsg.getNoteId());
            if (note != null && note.getUserInfo() == null) {
                if (!StringUtils.isEmpty(HtmlUtils.HtmlToStr(note.getHtml())) ||
                        note.getHtml().toLowerCase().indexOf("<img") > -1) {
                    saveHistoryNote(note);
                }
                deleteNote(note);
            }
        }
    }


    /**
     * Moves a note to contents id 2, together with its history rows and OCR scans. It looks the
     * note up by local id, and by sync id only when no local id is given. Returns the note, or
     * null when nothing matched.
     */
    public Note setMiddenContents(NoteEventMsg noteEventMsg) {
        isNoteDao();
        Note note = null;
        if (noteEventMsg.getNoteId() > 0) {
            note = findNote(noteEventMsg.getNoteId());
            if (note != null) {
                setNoteContents(note, 2L, TimeUtils.getCurrentTime());
                setHistoryNoteContentIdbyLocalId(note.getId(), 2L);
                setOcrScanContentsId(note.getId(), 2L);
            }
        } else if (noteEventMsg.getSyncId() > 0) {
            note = findSyncNote(noteEventMsg.getSyncId());
            if (note != null) {
                setNoteContents(note, 2L, TimeUtils.getCurrentTime());
                setHistoryNoteContentIdbyLocalId(note.getId(), 2L);
                setOcrScanContentsId(note.getId(), 2L);
            }
        }
        return note;
    }

    /**
     * Sets contents id and timestamp in one update; null does nothing.
     */
    public void setNoteContents(Note note, long contentsId, long updateTime) {
        if (note != null) {
            isNoteDao();
            note.setContentsId(contentsId);
            note.setUpdateTime(updateTime);
            noteDao.update(note);
        }
    }

    /**
     * Restores a history snapshot into a live note. HTML and desc are copied, and the title only
     * when it was not set by hand. Note and file are marked unsynced so the restored content is
     * uploaded again. Each history image key missing from NoteImages is rebuilt from copied Images
     * rows and its pending record-image entry is removed, and those keys are posted together in
     * one event.
     */
    public void recoveryNote(long historyId, long noteId) {
        if (historyId > 0 && noteId > 0) {
            HistoryNote historyNote = findHistoryNote(historyId);
            Note note = findNote(noteId);
            if (note != null && historyNote != null) {
                isNoteDao();
                isFilesDao();
                try {
                    note.setHtml(historyNote.getHtml());
                    note.setDesc(historyNote.getDesc());
                    if (note.getTitleStatus() == 0) {
                        note.setTitle(historyNote.getTitle());
                    }
                    note.setSyncStatus(0);
                    note.setUpdateTime(TimeUtils.getCurrentTime());
                    noteDao.update(note);
                    if (note.getFiles() != null && note.getFiles().getSyncStatus() == 1) {
                        note.getFiles().setSyncStatus(0);
                        filesDao.update(note.getFiles());
                    }
                    List<HistoryNoteImages> list = historyNote.getNoteImages();
                    if (list != null && list.size() > 0) {
                        int i, length = list.size();
                        String delHisKeys = "";
                        for (i = 0; i < length; i++) {
                            NoteImages noteImage = findNoteImage(list.get(i).getKey());
                            if (noteImage == null) {
                                delHisKeys += list.get(i).getKey() + ",";
                                delRecordImage(list.get(i).getKey());
                                Images images = null, oldImages = null;
                                if (list.get(i).getImage() != null) {
                                    images = addImages(list.get(i).getImage().getImgUrl(), list.get(i).getImage().getImgSize());
                                }
                                if (list.get(i).getLocalImage() != null) {
                                    oldImages = addImages(list.get(i).getLocalImage().getImgUrl(), list.get(i).getLocalImage().getImgSize());
                                }
                                addNoteImages(list.get(i).getKey(), oldImages, images, note);
                            }
                        }
                        if (!StringUtils.isEmpty(delHisKeys)) {
                            delHisKeys = delHisKeys.substring(0, delHisKeys.length() - 1);
                            QiniuRecordEventMsg eventMsg = new QiniuRecordEventMsg();
                            eventMsg.setType(8022);
                            eventMsg.setKeys(delHisKeys);
                            EventBus.getDefault().post(eventMsg);
                        }
                    }
                } finally {
                    // Runs in finally, so the static sync state is reset whether or not the
                    // restore throws.
                    recordSyncFile = 0;
                    recordHtml = "";
                }
            }
        }
    }

    /**
     * Detaches a note from the server: syncId 0, unsynced, moved to contentsId, file marked
     * unsynced, and history rows unlinked.
     */
    public void clearNoteSync(Note note, long contentsId) {
        if (note != null) {
            isNoteDao();
            note.setSyncId(0L);
            note.setSyncStatus(0);
            note.setContentsId(contentsId);
            noteDao.update(note);
            if (note.getFiles() != null) {
                isFilesDao();
                note.getFiles().setSyncStatus(0);
                filesDao.update(note.getFiles());
            }
            setHistoryNoteSyncId(note.getId(), 0L);
        }
    }

    /**
     * Applies server metadata to the note with this sync id and moves its history rows and OCR
     * scans to the same contents id; no match does nothing.
     */
    public void setSyncNote(long id, int titleStatus, String title, int see, long contentsId) {
        isNoteDao();
        Note note = findSyncNote(id);
        if (note != null) {
            note.setTitleStatus(titleStatus);
            note.setTitle(title);
            note.setContentsId(contentsId);
            note.setSee(see);
            noteDao.update(note);
            setHistoryNoteContentIdbyLocalId(note.getId(), contentsId);
            setOcrScanContentsId(note.getId(), contentsId);
        }
    }

    public void setNoteSee(Note note, int see) {
        if (note != null) {
            isNoteDao();
            note.setSee(see);
            noteDao.update(note);
        }
    }

    /**
     * Searches desc with the ordered-character pattern from getLikeStr within one contents id.
     * Results are limited to notes of the current user, of user 0 or with no user. Returns null
     * when the search text is empty or no local user exists.
     */
    public List<Note> searchNotes(String searchStr, long contentsId) {
        isNoteDao();
        if (!StringUtils.isEmpty(searchStr) && UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                return noteDao.queryBuilder().where(NoteDao.Properties.Desc.like(getLikeStr(searchStr))).
                        where(NoteDao.Properties.ContentsId.eq(contentsId)).
                        whereOr(NoteDao.Properties.User.eq(user.getId()), NoteDao.Properties.User.eq(0), NoteDao.Properties.User.isNull()).list();
            }
        }
        return null;
    }

    /**
     * unique() returns null when no note has this id.
     */
    public Note findNote(long noteId) {
        isNoteDao();
        return noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(noteId)).unique();
    }

    /**
     * Notes not yet bound to a user, newest first.
     */
    public List<Note> getNoUserNotes() {
        isNoteDao();
        return noteDao.queryBuilder().whereOr(NoteDao.Properties.User.isNull(), NoteDao.Properties.User.eq(0)).orderDesc(NoteDao.Properties.UpdateTime).list();
    }

    /**
     * Pending notes are those with status 0 or owned by a Files row still at status 0. With
     * contentsId 0 the result spans every contents id and user. Otherwise it is limited to that
     * contents id and the current user, and null is returned when no local user exists.
     */
    public List<Note> getNoSyncNotes(long contentsId) {
        isNoteDao();
        isFilesDao();
        List<Files> files = filesDao.queryBuilder().where(FilesDao.Properties.SyncStatus.eq(0)).list();
        List<Long> fileIds = new ArrayList<>();
        if (files != null && files.size() > 0) {
            int i, length = files.size();
            for (i = 0; i < length; i++) {
                fileIds.add(files.get(i).getId());
            }
        }
        if (contentsId == 0) {
            return noteDao.queryBuilder().whereOr(NoteDao.Properties.SyncStatus.eq(0), NoteDao.Properties.File.in(fileIds)).
                    orderDesc(NoteDao.Properties.UpdateTime).list();
        } else {
            if (UserContants.userBean != null) {
                User user = findUser(UserContants.userBean.getUnionid());
                if (user != null) {
                    return noteDao.queryBuilder().where(NoteDao.Properties.ContentsId.eq(contentsId), NoteDao.Properties.User.eq(user.getId())).
                            whereOr(NoteDao.Properties.SyncStatus.eq(0), NoteDao.Properties.File.in(fileIds)).
                            orderDesc(NoteDao.Properties.UpdateTime).list();
                }
            }
        }
        return null;
    }

    /**
     * Uses the same pending filter as getNoSyncNotes, always limited to the current user and one
     * contents id; returns null when no local user exists.
     */
    public List<Note> getUserNoSyncNotes(long contentsId) {
        List<Note> notes = null;
        if (UserContants.userBean != null) {
            isNoteDao();
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                isFilesDao();
                List<Files> files = filesDao.queryBuilder().where(FilesDao.Properties.SyncStatus.eq(0)).list();
                List<Long> fileIds = new ArrayList<>();
                if (files != null && files.size() > 0) {
                    int i, length = files.size();
                    for (i = 0; i < length; i++) {
                        fileIds.add(files.get(i).getId());
                    }
                }
                notes = noteDao.queryBuilder().where(NoteDao.Properties.User.eq(user.getId()), NoteDao.Properties.ContentsId.eq(contentsId)).
                        whereOr(NoteDao.Properties.SyncStatus.eq(0), NoteDao.Properties.File.in(fileIds)).
                        orderDesc(NoteDao.Properties.UpdateTime).list();
            }
        }
        return notes;
    }

    /**
     * Most recently updated note of the current user in the given contents id, or null.
     */
    public Note getNewNote(long contentsId) {
        Note note = null;
        if (UserContants.userBean != null) {
            isNoteDao();
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                note = noteDao.queryBuilder().where(NoteDao.Properties.User.eq(user.getId())).
                        where(NoteDao.Properties.ContentsId.eq(contentsId)).
                        orderDesc(NoteDao.Properties.UpdateTime).limit(1).unique();
            }
        }
        return note;
    }

    /**
     * Finds a note by server sync id rather than local id.
     */
    public Note findSyncNote(long id) {
        isNoteDao();
        return noteDao.queryBuilder().where(NoteDao.Properties.SyncId.eq(id)).unique();
    }

    /**
     * Decides whether a key is still used by a history snapshot before its remote file is deleted.
     */
    private HistoryNoteImages findHistoryNoteImages(String key) {
        isHistoryNoteImagesDao();
        return historyNoteImagesDao.queryBuilder().where(HistoryNoteImagesDao.Properties.Key.eq(key)).limit(1).unique();
    }

    /**
     * Deletes a history image link and both HistoryImages rows it references.
     */
    public void delHistoryNoteImages(HistoryNoteImages hHistoryNoteImages) {
        if (hHistoryNoteImages != null) {
            isHistoryNoteImagesDao();
            isHistoryImagesDao();
            historyNoteImagesDao.delete(hHistoryNoteImages);
            if (hHistoryNoteImages.getLocalImage() != null) {
                historyImagesDao.delete(hHistoryNoteImages.getLocalImage());
            }
            if (hHistoryNoteImages.getImage() != null) {
                historyImagesDao.delete(hHistoryNoteImages.getImage());
            }
        }
    }

    /**
     * Record images created before the current time minus 31*24*60*60, which is 2,678,400.
     */
    public List<HistoryRecordImage> getMonthRecordImages() {
        isHistoryRecordImagesDao();
        return historyRecordImageDao.queryBuilder().where(HistoryRecordImageDao.Properties.CreateTime.lt(TimeUtils.getCurrentTime() - 31 * 24 * 60 * 60)).list();
    }

    /**
     * Logs a key kept remotely for history, pending sync.
     */
    private void addRecordImages(String key) {
        isHistoryRecordImagesDao();
        HistoryRecordImage historyRecordImage = new HistoryRecordImage();
        historyRecordImage.setCreateTime(TimeUtils.getCurrentTime());
        historyRecordImage.setKey(key);
        historyRecordImage.setSyncStatus(DaoManager.DEFALUTNO);
        historyRecordImageDao.insert(historyRecordImage);
    }

    /**
     * Bulk deletes the same older-than-cutoff records that getMonthRecordImages returns.
     */
    public void delRecordImages() {
        isHistoryRecordImagesDao();
        historyRecordImageDao.queryBuilder().where(HistoryRecordImageDao.Properties.CreateTime.lt(TimeUtils.getCurrentTime() - 31 * 24 * 60 * 60)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes the record entry for a key when recoveryNote brings that key back into a note.
     */
    private void delRecordImage(String key) {
        isHistoryRecordImagesDao();
        historyRecordImageDao.queryBuilder().where(HistoryRecordImageDao.Properties.Key.eq(key)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public List<HistoryRecordImage> getNoSyncRecordImages() {
        isHistoryRecordImagesDao();
        return historyRecordImageDao.queryBuilder().where(HistoryRecordImageDao.Properties.SyncStatus.eq(DaoManager.DEFALUTNO)).list();
    }

    /**
     * Marks all pending record images synced in one SQL update, then detaches cached entities so
     * later reads see status 1.
     */
    public void setSyncRecordImages() {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("syncStatus", 1);
        db.update("HistoryRecordImage", values, "syncStatus = ?", new String[]{String.valueOf(DaoManager.DEFALUTNO)});
        isHistoryRecordImagesDao();
        historyRecordImageDao.detachAll();
    }

    /**
     * Stored failure batches of one type; delQiniuImgs writes type 1.
     */
    public List<QiniuFail> getQiniuFails(int type) {
        isQiniuFailDao();
        return qiniuFailDao.queryBuilder().where(QiniuFailDao.Properties.Type.eq(type)).list();
    }

    /**
     * files holds comma-separated keys.
     */
    private void addQiniuFiles(String files, int type) {
        isQiniuFailDao();
        QiniuFail qiniuFail = new QiniuFail();
        qiniuFail.setFiles(files);
        qiniuFail.setType(type);
        qiniuFailDao.insert(qiniuFail);
    }

    /**
     * Bulk SQL delete of every failure batch of the type.
     */
    public void delQiniuFails(int type) {
        isQiniuFailDao();
        qiniuFailDao.queryBuilder().where(QiniuFailDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Looks a note up by contents id alone, with no user filter.
     */
    public Note findContentsNote(long contentsId) {
        isNoteDao();
        return noteDao.queryBuilder().where(NoteDao.Properties.ContentsId.eq(contentsId)).unique();
    }

    /**
     * Mirrors deleteNote for a snapshot: clears its cover, deletes its image links with their
     * HistoryImages rows, then deletes the snapshot. No remote files are deleted here.
     */
    public void deleteHistoryNote(HistoryNote hHistoryNote) {
        if (hHistoryNote != null) {
            isHistoryNoteDao();
            try {
                List<HistoryNoteImages> list = hHistoryNote.getNoteImages();
                if (hHistoryNote.getNoteImage() != null) {
                    hHistoryNote.setImg(0L);
                    historyNoteDao.update(hHistoryNote);
                }
                if (list != null && list.size() > 0) {
                    int i, length = list.size();
                    for (i = 0; i < length; i++) {
                        delHistoryNoteImages(list.get(i));
                    }
                }
                historyNoteDao.delete(hHistoryNote);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Snapshots updated at or before now minus 2,678,400 (31*24*60*60). This uses le, while the
     * record-image queries use lt.
     */
    public List<HistoryNote> getMonthAwayHistoryNotes() {
        isHistoryNoteDao();
        return historyNoteDao.queryBuilder().where(HistoryNoteDao.Properties.UpdateTime.le(TimeUtils.getCurrentTime() - 31 * 24 * 60 * 60)).list();
    }

    /**
     * Returns one page of history, newest first. Rows match when their contents id is the given
     * one, null, 0 or 2, and their user is the current one, null or 0. Returns null when no local
     * user exists.
     */
    public List<HistoryNote> getHistoryNoteLists(int index, int limit, long contentsId) {
        List<HistoryNote> list = null;
        if (UserContants.userBean != null) {
            isHistoryNoteDao();
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                list = historyNoteDao.queryBuilder().whereOr(HistoryNoteDao.Properties.ContentsId.eq(contentsId), HistoryNoteDao.Properties.ContentsId.isNull(), HistoryNoteDao.Properties.ContentsId.eq(0), HistoryNoteDao.Properties.ContentsId.eq(2L)).
                        whereOr(HistoryNoteDao.Properties.User.eq(user.getId()), HistoryNoteDao.Properties.User.isNull(), HistoryNoteDao.Properties.User.eq(0)).
                        orderDesc(HistoryNoteDao.Properties.UpdateTime).offset(index).limit(limit).list();
            }
        }
        return list;
    }

    /**
     * All snapshots of one local note, newest first.
     */
    public List<HistoryNote> getHistoryNotes(long localId) {
        isHistoryNoteDao();
        return historyNoteDao.queryBuilder().where(HistoryNoteDao.Properties.LocalId.eq(localId)).orderDesc(HistoryNoteDao.Properties.UpdateTime).list();
    }

    /**
     * Raw SQL bulk update, then detachAll so cached HistoryNote entities reload.
     */
    public void setHistoryNoteContentIdbyLocalId(long localId, long contentsId) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("contentsId", contentsId);
        db.update("HistoryNote", values, "localId = ?", new String[]{String.valueOf(localId)});
        isHistoryNoteDao();
        historyNoteDao.detachAll();
    }

    /**
     * Moves the current user's history rows from one contents id to another; does nothing without
     * a local user.
     */
    public void setHistoryNoteContentId(long oldId, long nowId) {
        if (UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("contentsId", nowId);
                db.update("HistoryNote", values, "contentsId = ? and user = ?", new String[]{String.valueOf(oldId), String.valueOf(user.getId())});
                isHistoryNoteDao();
                historyNoteDao.detachAll();
            }
        }
    }

    public HistoryNote findHistoryNote(long id) {
        isHistoryNoteDao();
        return historyNoteDao.queryBuilder().where(HistoryNoteDao.Properties.Id.eq(id)).unique();
    }

    /**
     * Repoints history rows from one local note id to another.
     */
    public void setHistoryNoteLocalId(long oldId, long nowId) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("localId", nowId);
        db.update("HistoryNote", values, "localId = ?", new String[]{String.valueOf(oldId)});
        isHistoryNoteDao();
        historyNoteDao.detachAll();
    }

    /**
     * Sets syncId on all history rows of a local note. When a local user exists, the same
     * statement also assigns those rows to that user.
     */
    private void setHistoryNoteSyncId(long localId, long syncId) {
        db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("syncId", syncId);
        if (UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                values.put("user", user.getId());
            }
        }
        db.update("HistoryNote", values, "localId = ?", new String[]{String.valueOf(localId)});
        isHistoryNoteDao();
        historyNoteDao.detachAll();
    }

    /**
     * A positive local id wins; otherwise the note is found by sync id. A missing note does
     * nothing.
     */
    public void saveHistoryNote(long id, long syncId) {
        saveHistoryNote(id > 0 ? findNote(id) : findSyncNote(syncId));
    }

    /**
     * Records a snapshot unless the newest snapshot of this note already has equal HTML, so
     * repeated saves of unchanged content add nothing. The note and each image link are copied
     * into history tables with fresh HistoryImages rows, so later deletion of live images leaves
     * the snapshot intact.
     */
    public void saveHistoryNote(Note note) {
        if (note != null) {
            editAfterHtml = note.getHtml();
            isHistoryNoteDao();
            isHistoryImagesDao();
            isHistoryNoteImagesDao();
            try {
                HistoryNote old = historyNoteDao.queryBuilder().where(HistoryNoteDao.Properties.LocalId.eq(note.getId())).
                        orderDesc(HistoryNoteDao.Properties.UpdateTime).limit(1).unique();
                if (old == null || !HtmlUtils.equalHtml(old.getHtml(), note.getHtml())) {
                    HistoryNote historyNote = new HistoryNote();
                    historyNote.setFile(note.getFile());
                    historyNote.setUser(note.getUser());
                    historyNote.setContentsId(note.getContentsId());
                    historyNote.setDesc(note.getDesc());
                    historyNote.setHtml(note.getHtml());
                    historyNote.setSee(note.getSee());
                    historyNote.setSyncId(note.getSyncId());
                    historyNote.setLocalId(note.getId());
                    historyNote.setTitle(note.getTitle());
                    historyNote.setTitleStatus(note.getTitleStatus());
                    historyNote.setUpdateTime(TimeUtils.getCurrentTime());
                    historyNoteDao.insert(historyNote);
                    List<NoteImages> list = note.getNoteImages();
                    if (list != null && list.size() > 0) {
                        int i, length = list.size();
                        for (i = 0; i < length; i++) {
                            HistoryNoteImages historyNoteImages = new HistoryNoteImages();
                            historyNoteImages.setKey(list.get(i).getKey());
                            historyNoteImages.setNote(historyNote.getId());
                            if (list.get(i).getLocalImage() != null) {
                                HistoryImages historyImages = new HistoryImages();
                                historyImages.setImgSize(list.get(i).getLocalImage().getImgSize());
                                historyImages.setImgUrl(list.get(i).getLocalImage().getImgUrl());
                                historyImagesDao.insert(historyImages);
                                historyNoteImages.setLocalPath(historyImages.getId());
                            }
                            if (list.get(i).getImage() != null) {
                                HistoryImages historyImages = new HistoryImages();
                                historyImages.setImgSize(list.get(i).getImage().getImgSize());
                                historyImages.setImgUrl(list.get(i).getImage().getImgUrl());
                                historyImagesDao.insert(historyImages);
                                historyNoteImages.setImg(historyImages.getId());
                            }
                            historyNoteImagesDao.insert(historyNoteImages);
                            // The cover is matched by key, because the history link ids differ
                            // from the live ones.
                            if (note.getNoteImage() != null && note.getNoteImage().getKey().equals(historyNoteImages.getKey())) {
                                historyNote.setImg(historyNoteImages.getId());
                            }
                        }
                    }
                    // A second write is needed because the cover id is known only after the link
                    // rows are inserted.
                    if (note.getNoteImage() != null) {
                        historyNoteDao.update(historyNote);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns up to the 15 newest keywords of the current user and prunes older ones. When 15 come
     * back, every record created before the 15th one's time is deleted; records sharing that exact
     * time survive. Returns null when no local user exists.
     */
    public List<SearchRecord> getSearchRecord() {
        isSearchRecordDao();
        if (UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                List<SearchRecord> list = searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(user.getId())).orderDesc(SearchRecordDao.Properties.CreateTime).limit(15).list();
                if (list.size() >= 15) {
                    searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(user.getId()), SearchRecordDao.Properties.CreateTime.lt(list.get(14).getCreateTime())).buildDelete().executeDeleteWithoutDetachingEntities();
                }
                return list;
            }
        }
        return null;
    }

    /**
     * Searching an existing keyword again only refreshes its createTime, moving it to the top
     * instead of adding a duplicate. Returns null for empty input or no local user.
     */
    public SearchRecord addSearckKeyWord(String keyWord) {
        isSearchRecordDao();
        SearchRecord searchRecord = null;
        if (!StringUtils.isEmpty(keyWord) && UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                searchRecord = findSearchRecord(keyWord, user.getId());
                if (searchRecord == null) {
                    searchRecord = new SearchRecord();
                    searchRecord.setCreateTime(TimeUtils.getCurrentTime());
                    searchRecord.setKeyWord(keyWord);
                    searchRecord.setUserId(user.getId());
                    searchRecordDao.insert(searchRecord);
                } else {
                    searchRecord.setCreateTime(TimeUtils.getCurrentTime());
                    searchRecordDao.update(searchRecord);
                }
            }
        }
        return searchRecord;
    }

    /**
     * Keywords are matched per user, so two users can store the same word.
     */
    private SearchRecord findSearchRecord(String keyword, long userId) {
        isSearchRecordDao();
        return searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.KeyWord.eq(keyword), SearchRecordDao.Properties.UserId.eq(userId)).limit(1).unique();
    }

    /**
     * Deletes only when the record belongs to the current user.
     */
    public void delSearchRecord(long id) {
        isSearchRecordDao();
        if (UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(user.getId()),
                        SearchRecordDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    /**
     * Clears every search record of the current user only.
     */
    public void delAllSearchRecord() {
        isSearchRecordDao();
        if (UserContants.userBean != null) {
            User user = findUser(UserContants.userBean.getUnionid());
            if (user != null) {
                searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(user.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }


}
