/*
 * Keeps the app's local document store: one shared manager opens a greenDAO session over a SQLite
 * database and runs folder, document, file, history-version, search-text, user and search-record
 * operations on it. Document content is not kept in the database. It lives as JSON files under
 * docJsonPath, each named by the fileName of a File row, and history copies live under
 * docHistoryJsonPath. updateDoc sends incoming DocData, by document type, to handlers that write
 * those files and refresh the searchable describe text in docs_info. Static state is shared by all
 * calls: userId, set by addUser, filters and stamps many rows, and rootFileID is stamped by
 * addFile on each File it inserts. An older database is opened only by the raw-SQL note queries at
 * the end.
 */
package com.telririx.doclib.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import org.privevio.lib.base.BaseApplication;
import com.telririx.doclib.bean.DocDataBean;
import com.telririx.doclib.bean.NoteImageBean;
import com.telririx.doclib.bean.SearchDocBean;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.xlsx.data.CellData;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.doclib.web.xlsx.data.SheetData;
import com.telririx.doclib.web.xlsx.utils.SheetCellUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

public class DaoManager {

    /**
     * Stored in Docs.isTitle. updateDoc replaces the title from incoming content only while the
     * flag is NOTITLE, so a name given to addDoc, createDoc or saveDocTitle survives later content
     * saves.
     */
    public static final int NOTITLE = 0;                            // 手动编辑标题   标题不存在或标题是0
    public static final int YESTITLE = 1;                           // 手动编辑标题   标题是手动命名的，值为1

    /**
     * Stored in Docs.status. updateDoc writes YESSAVE or NOTSAVE from its isSavaDoc argument, and
     * YESSAVE is one of the conditions under which updateDoc returns without writing anything.
     */
    public static final int NOTSAVE = 0;                             // 是否已保存      未保存为0
    public static final int YESSAVE = 1;                             // 是否已保存      已保存为1

    /**
     * Stored in Docs.syncStatus. addDoc and createDoc start every document at NOTSYNC, and only
     * updateDocSyncStatus changes it afterwards.
     */
    public static final int NOTSYNC = 0;                            // 是否已同步      未同步为0
    public static final int YESSYNC = 1;                            // 是否已同步      已同步为1

    /**
     * Owner ID for rows created with no user. Such documents stay visible in getDocLists whether
     * or not a user is logged in, and saveDocTitle and updateDoc hand them to the current user the
     * next time they are edited while userId is positive.
     */
    public static final long NOUSERID = 0;                          // 用户ID         未登录用户的ID值为0

    /**
     * Written into Docs.see for every new document by addDoc and createDoc.
     */
    private static final int YESSEE = 0;                            // 回收站可见     回收站可见的doc为0
    private static final int NOTSEE = 1;                            // 回收站可见     回收站不可见的doc为1

    /**
     * Fixed primary key of the root folder, inserted by createDefalutFolder with owner NOUSERID.
     * getFolders always returns it for the non-recycle view, getFolderByName maps its name to this
     * ID, and searchDocs treats any folderId up to this value as a search across all folders.
     */
    public static final long DEFALUTFOLDER = 1;                     // 默认文件夹      根目录的ID为1
    private static final String DEFALUTFOLDERNAME = "根目录";

    /**
     * Fixed primary key of the recycle folder. recycleDoc moves a document here just by changing
     * its folderId. getNewDoc hides documents in it, and searchDocs leaves them out of the
     * all-folder search.
     */
    public static final long RECYCLEFOLDER = 2;                     // 回收站文件夹     回收站文件夹的ID为2
    private static final String RECYCLEFOLDERNAME = "回收站";

    /**
     * Compared in updateDoc with the Gson JSON of the incoming DocData. This class only reads it,
     * and it is part of the condition for returning early without saving.
     */
    public static String docData = "";
    /**
     * Primary key of the current user's local User row, set by addUser. 0 means no user. New
     * folders, documents and search records take this owner, and many queries filter on it.
     */
    public static long userId = 0;

    /**
     * Current-content directory. Each document's JSON file here is named by the fileName of its
     * File row, and handlers overwrite it on every save.
     */
    private static final String docJsonPath = BaseApplication.AppPath + "/assets/doc/json/";             // doc编辑文件存放路径
    /**
     * History directory. saveHistoryDoc copies current files here under fresh keys, and
     * recoveryDoc and readHistoryFileJson read them back.
     */
    private static final String docHistoryJsonPath = BaseApplication.AppPath + "/assets/doc/history_json/";             // doc历史版本文件存放路径

    /**
     * Base path registered as the default RootFile. Exported document files sit under the base
     * path in a "user_<id>" subfolder, named by the document title plus the type suffix.
     */
    public  static final String docPath = BaseApplication.AppPath + "/assets/doc/";             // doc文件存放路径
    public  static final String errPath = BaseApplication.AppPath + "/assets/err/";

    /**
     * File name of the database opened through DBOpenHelper. Every greenDAO call and searchDocs
     * use it.
     */
    private static final String DBNAME = "telririx_docs.db";                 // 新数据库名称
    /**
     * File name of the older database. JQDBOpenHelper opens it lazily, and only the note queries
     * at the end of the class touch it.
     */
    private static final String DBOLDNAME = "privevio-word-2.db";                 // 旧数据库名称

    /**
     * ID of the RootFile row that addFile writes into each new File. It is read from shared
     * preferences in createDefalutRootFile and looked up or created from docPath when the stored
     * value is 0.
     */
    public static Long rootFileID = 0L;

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    /**
     * Reassigned by searchDocs and by each legacy note query before use. The new and old databases
     * take turns in this one field.
     */
    private SQLiteDatabase db;

    private Context context;
    /**
     * Single instance returned by getInstance. It keeps the Context of whoever built it first.
     */
    private static DaoManager daoManager;

    /**
     * Each DAO reference starts null and is filled from the session by its matching isXxxDao
     * helper. Any method that touches one of these fields must call that helper first, or it will
     * see null.
     */
    private DocsDao docsDao;
    private DocsInfoDao docsInfoDao;
    private FolderDao folderDao;
    private UserDao userDao;
    private FileDao fileDao;
    private ImagesDao imagesDao;
    private RootFileDao rootFileDao;
    private HistoryDocsDao historyDocsDao;
    private SearchRecordDao searchRecordDao;

    private DBOpenHelper mHelper;
    private JQDBOpenHelper mOldHelper;

    /**
     * Order matters: the session must exist before tables are created, and tables must exist
     * before createDefalutFolder queries them. The root file must be settled before any addFile,
     * so that new File rows get a valid rootFileID.
     */
    public DaoManager(Context context) {
        this.context = context;
        mHelper = new DBOpenHelper(context, DBNAME, null);
        // Opening the writable database through DBOpenHelper runs the helper's own create or
        // upgrade step before the DaoMaster wraps it.
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        // The main program's migration opens this file first and leaves a new one without tables.
        DaoMaster.createAllTables(mDaoMaster.getDatabase(), true);
        // Ensures rows 1 and 2 exist. Later code relies on those fixed IDs being present.
        createDefalutFolder();
        // Sets the static rootFileID. That field is static, so the value persists for the life of
        // the process.
        createDefalutRootFile(context);

        // These greenDAO flags are static, so from here on every QueryBuilder in the process logs
        // its SQL and bound values.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    //获取旧数据库的可写数据库
    private SQLiteDatabase getOldWritableDatabase() {
        // The older helper is built only the first time a legacy query needs it, so a run that
        // never reads old notes never opens that file.
        if (mOldHelper == null) {
            mOldHelper = new JQDBOpenHelper(context, DBOLDNAME, null);
        }
        SQLiteDatabase db = mOldHelper.getWritableDatabase();
        return db;
    }


    //获取旧数据库的可读数据库
    private SQLiteDatabase getOldReadableDatabase() {
        if (mOldHelper == null) {
            mOldHelper = new JQDBOpenHelper(context, DBOLDNAME, null);
        }
        SQLiteDatabase db = mOldHelper.getReadableDatabase();
        return db;
    }


    //获取可写数据库
    private SQLiteDatabase getWritableDatabase() {
        // mHelper is already set by the constructor, so this branch only matters if the field has
        // been cleared.
        if (mHelper == null) {
            mHelper = new DBOpenHelper(context, DBNAME, null);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db;
    }


    //获取可读数据库
    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(context, DBNAME, null);
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db;
    }

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two first callers from both building a manager. A context
     * passed after the first call is ignored.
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
     * Caches the DAO from mDaoSession on first use. This helper and its siblings below all follow
     * the same pattern and do nothing once their field is set.
     */
    private void isFileDao() {
        if (fileDao == null) {
            fileDao = mDaoSession.getFileDao();
        }
    }

    private void isRootFileDao() {
        if (rootFileDao == null) {
            rootFileDao = mDaoSession.getRootFileDao();
        }
    }

    private void isFolderDao() {
        if (folderDao == null) {
            folderDao = mDaoSession.getFolderDao();
        }
    }
    private void isHistoryDocsDao() {
        if (historyDocsDao == null) {
            historyDocsDao = mDaoSession.getHistoryDocsDao();
        }
    }
    private void isSearchRecordDao() {
        if (searchRecordDao == null) {
            searchRecordDao = mDaoSession.getSearchRecordDao();
        }
    }
    private void isImagesDao() {
        if (imagesDao == null) {
            imagesDao = mDaoSession.getImagesDao();
        }
    }
    private void isUserDao() {
        if (userDao == null) {
            userDao = mDaoSession.getUserDao();
        }
    }

    private void isDocsDao() {
        if (docsDao == null) {
            docsDao = mDaoSession.getDocsDao();
        }
    }
    private void isDocsInfoDao() {
        if (docsInfoDao == null) {
            docsInfoDao = mDaoSession.getDocsInfoDao();
        }
    }

    // 创建默认文件夹
    public boolean createDefalutFolder() {
        // Idempotent: each fixed folder is inserted with its explicit ID only when getFolder
        // cannot find it. Any exception returns false, and by then the root folder may already
        // have been inserted without the recycle folder.
        isFolderDao();
        try {
            Folder folder = getFolder(DEFALUTFOLDER);
            if(folder == null) {
                folder = new Folder();
                folder.setID(DEFALUTFOLDER);
                folder.setName(DEFALUTFOLDERNAME);
                folder.setUserId(NOUSERID);
                folder.setCreateTime(TimeUtils.getCurrentTime());
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folderDao.insert(folder);
            }
            folder = getFolder(RECYCLEFOLDER);
            if(folder == null) {
                folder = new Folder();
                folder.setID(RECYCLEFOLDER);
                folder.setName(RECYCLEFOLDERNAME);
                folder.setUserId(NOUSERID);
                folder.setCreateTime(TimeUtils.getCurrentTime());
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folderDao.insert(folder);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 添加文件夹（同步）
    public Folder addFolder(String name, Long cloudId, long time) {
        // Insert path used for synced folders: create and update times both take the given time.
        // cloudId must not be null, because the comparison unboxes it. An empty name inserts
        // nothing and returns null; otherwise the returned folder carries the ID that insert
        // assigned.
        isFolderDao();
        Folder folder = null;
        if(!StringUtils.isEmpty(name)) {
            folder = new Folder();
            folder.setUserId(userId);
            folder.setUpdateTime(time);
            folder.setCreateTime(time);
            folder.setName(name);
            if(cloudId > 0) {
                folder.setCloudId(cloudId);
            }
            folderDao.insert(folder);
        }
        return folder;
    }
    // 创建文件夹
    public Folder createFolder(String name) {
        // Same as addFolder, but both times are the current time and no cloud ID is set. An empty
        // name returns null.
        isFolderDao();
        Folder folder = null;
        if(!StringUtils.isEmpty(name)) {
            folder = new Folder();
            folder.setUserId(userId);
            folder.setUpdateTime(TimeUtils.getCurrentTime());
            folder.setCreateTime(TimeUtils.getCurrentTime());
            folder.setName(name);
            folderDao.insert(folder);
        }
        return folder;
    }

    // 修改文件夹名称
    public Folder updateFolder(long id, String name) {
        // folderDao is set by getFolder before update runs. Returns null when the name is empty,
        // the id is not positive, or no row matches. Otherwise it returns the renamed,
        // already-saved entity.
        Folder folder = null;
        if(!StringUtils.isEmpty(name) && id > 0) {
            folder = getFolder(id);
            if(folder != null) {
                folder.setUpdateTime(TimeUtils.getCurrentTime());
                folder.setName(name);
                folderDao.update(folder);
            }
        }
        return folder;
    }

    // 修改文件夹的云端ID
    public Folder updateFolderCloudID(long id, Long cloudID) {
        // cloudID must not be null, because the comparison unboxes it. Values of 0 or below leave
        // the folder untouched and return null.
        Folder folder = null;
        if(cloudID > 0) {
            folder = getFolder(id);
            if(folder != null) {
                folder.setCloudId(cloudID);
                folderDao.update(folder);
            }
        }
        return folder;
    }

    // 删除文件夹
    public boolean delFolder(long id) {
        // Deletes a folder only when getDocLists finds nothing in it. That list is filtered to
        // unowned and current-user documents, so documents of other users do not block the delete.
        // The bulk delete leaves already-loaded Folder entities in the session cache.
        isFolderDao();
        if(id > 0) {
            List<Docs> docs = getDocLists(id);
            // 当文件夹为空时
            if(docs == null || docs.size() == 0) {
                folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
                return true;
            }
        }
        return false;
    }

    // 查询指定文件夹
    public Folder getFolder(long id) {
        isFolderDao();
        // unique() returns null when no row has this ID.
        Folder folder = folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(id)).unique();
        return folder;
    }

    // 查询所有文件夹
    public List<Folder> getFolders(boolean isRecycle) {
        isFolderDao();
        List<Folder> folders;
        // With no user bean only the requested fixed folder is returned: recycle or root, chosen
        // by isRecycle. With a user, the same fixed folder comes back together with every folder
        // owned by userId, newest update first.
        if(UserContants.userBean == null) {
            folders = folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(isRecycle ? RECYCLEFOLDER : DEFALUTFOLDER)).orderDesc(FolderDao.Properties.UpdateTime).list();
        } else {
            folders = folderDao.queryBuilder().whereOr(FolderDao.Properties.ID.eq(isRecycle ? RECYCLEFOLDER : DEFALUTFOLDER), FolderDao.Properties.UserId.eq(userId)).orderDesc(FolderDao.Properties.UpdateTime).list();
        }
        return folders;
    }

    // 通过name查询文件夹
    public Folder getFolderByName(String name) {
        Folder folder;
        isFolderDao();
        // name must not be null. The two fixed names resolve by fixed ID whatever their owner. Any
        // other name matches only the current user's folders, and limit(1) keeps the first hit
        // when names repeat.
        if(name.equals(RECYCLEFOLDERNAME)) {
            folder = folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(RECYCLEFOLDER)).limit(1).unique();
        } else if(name.equals(DEFALUTFOLDERNAME)) {
            folder = folderDao.queryBuilder().where(FolderDao.Properties.ID.eq(DEFALUTFOLDER)).limit(1).unique();
        } else {
            folder = folderDao.queryBuilder().where(FolderDao.Properties.Name.eq(name))
                    .where(FolderDao.Properties.UserId.eq(userId)).limit(1).unique();
        }
        return folder;
    }

    // 通过云端ID查询文件夹
    public Folder getFolderByCloudID(long cloudID) {
        isFolderDao();
        // Matches on both cloud ID and current userId, so a folder synced under another user is
        // not found.
        Folder folder = folderDao.queryBuilder().where(FolderDao.Properties.CloudId.eq(cloudID))
                .where(FolderDao.Properties.UserId.eq(userId)).limit(1).unique();
        return folder;
    }

    public boolean createDefalutRootFile(Context context) {
        try {

            // The stored ID is parsed with Long.valueOf, so a non-numeric stored value throws and
            // lands in the catch, which returns false and keeps the previous rootFileID. The ID
            // created below is not written back to preferences here.
            rootFileID = Long.valueOf(SharedUtils.getRootID(context));
            if(rootFileID == 0) {
                rootFileID = createRootFile(docPath);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Long createRootFile(String rootPath) {
        // Passing 0 as the ID forces a lookup by path, so calling this twice with the same path
        // reuses one row instead of inserting a duplicate.
        RootFile rootFile = getRootFile(0L, rootPath);
        if(rootFile == null) {
            rootFile = new RootFile();
            rootFile.setBasePath(rootPath);
            // rootFileDao was set by the isRootFileDao call inside getRootFile, and insert fills
            // in the ID that is returned.
            rootFileDao.insert(rootFile);
        }
        return rootFile.getID();
    }

    public RootFile getRootFile(Long id, String rootPath) {
        RootFile rootFile = null;
        isRootFileDao();
        // A positive ID takes priority and the path is ignored. With no positive ID and an empty
        // path the result is null. id must not be null, because it is unboxed.
        if(id > 0) {
            rootFile = rootFileDao.queryBuilder().where(RootFileDao.Properties.ID.eq(id)).unique();
        } else if(!StringUtils.isEmpty(rootPath)) {
            rootFile = rootFileDao.queryBuilder().where(RootFileDao.Properties.BasePath.eq(rootPath)).limit(1).unique();
        }
        return rootFile;
    }


    // 添加doc（sync）
    public long addDoc(String docName, long folderId, int docType, long cloudID, long updateTime) {

        // Sync-side insert. Each document gets its own new File row whose key later names its JSON
        // file. A supplied name sets YESTITLE. Without one, KeyUtils supplies a default name and
        // the flag stays NOTITLE, so content saves may rename it. Both timestamps take updateTime,
        // and a cloudID of 0 or less is left unset.
        long docId;
        isDocsDao();
        File file = addFile(KeyUtils.getDocKey());
        Docs docs = new Docs();

        docs.setType(docType);
        if(file != null) {
            docs.setFileId(file.getID());
        }
        if(!StringUtils.isEmpty(docName)) {
            docs.setTitle(docName);
            docs.setIsTitle(DaoManager.YESTITLE);
        } else {
            docs.setTitle(KeyUtils.getDocName(docType));
            docs.setIsTitle(DaoManager.NOTITLE);
        }
        if(cloudID > 0) {
            docs.setCloudId(cloudID);
        }
        docs.setStatus(DaoManager.NOTSAVE);
        docs.setSyncStatus(DaoManager.NOTSYNC);
        docs.setSee(DaoManager.YESSEE);
        docs.setFolderId(folderId);
        docs.setCreateTime(updateTime);
        docs.setUpdateTime(updateTime);
        // Any userId of 0 or below is stored as NOUSERID, which makes the document visible to
        // everyone through getDocLists.
        if(userId > 0) {
            docs.setUserId(userId);
        } else {
            docs.setUserId(DaoManager.NOUSERID);
        }
        docsDao.insert(docs);
        // insert has assigned the autoincrement ID by now, so this is the new row's key.
        docId = docs.getID();

        return docId;
    }

    /**
     * Local counterpart of addDoc: same File and title handling, but both timestamps are the
     * current time and no cloud ID is written.
     */
    public long createDoc(String docName, long folderId, int docType) {

        long docId;
        isDocsDao();
        File file = addFile(KeyUtils.getDocKey());
        Docs docs = new Docs();

        docs.setType(docType);
        if(file != null) {
            docs.setFileId(file.getID());
        }
        if(!StringUtils.isEmpty(docName)) {
            docs.setTitle(docName);
            docs.setIsTitle(DaoManager.YESTITLE);
        } else {
            docs.setTitle(KeyUtils.getDocName(docType));
            docs.setIsTitle(DaoManager.NOTITLE);
        }
        docs.setStatus(DaoManager.NOTSAVE);
        docs.setSyncStatus(DaoManager.NOTSYNC);
        docs.setSee(DaoManager.YESSEE);
        docs.setFolderId(folderId);
        docs.setCreateTime(TimeUtils.getCurrentTime());
        docs.setUpdateTime(TimeUtils.getCurrentTime());
        if(userId > 0) {
            docs.setUserId(userId);
        } else {
            docs.setUserId(DaoManager.NOUSERID);
        }
        docsDao.insert(docs);
        docId = docs.getID();

        return docId;
    }

    // 保存doc标题
    public void saveDocTitle(long docId, String docName){
        // Renames the exported file on disk and then stores the new title with YESTITLE. An empty
        // name or a non-positive ID does nothing. The document's File and its RootFile must both
        // be present, because the path is built from them.
        if(!StringUtils.isEmpty(docName) && docId > 0) {
            isDocsDao();

            Docs docs = getDoc(docId);
            if(docs != null) {
                // The export folder is built from the current userId, not from the document's
                // owner, and is created if it is missing.
                String path = docs.getFile().getRootFile().getBasePath()+"user_"+userId+"/";
                if(!FileUtils.isFolderExist(path)) {
                    FileUtils.makeFolders(path);
                }
                // Only a real title change moves the file. An unchanged name still sets the flag,
                // the owner and the time.
                if(!docName.equals(docs.getTitle())) {
                    String suf = KeyUtils.getDocSuffix(docs.getType());
                    // 文件名中不能包含"/"
                    String fileName = docName.replaceAll("/", "-");
                    // The target is removed first so the copy lands on an empty path. The old file
                    // is then copied and deleted, and when no old file exists nothing is created.
                    if(FileUtils.isFileExist(path+fileName+suf)) {
                        FileUtils.deleteFile(path+fileName+suf);
                    }
                    if(FileUtils.isFileExist(path+docs.getDocTitle()+suf)) {
                        FileUtils.copyFile(path+docs.getDocTitle()+suf, path+fileName+suf);
                        FileUtils.deleteFile(path+docs.getDocTitle()+suf);
                    }
                }
                docs.setTitle(docName);
                docs.setIsTitle(DaoManager.YESTITLE);
                // An unowned document is adopted by the logged-in user when it is renamed.
                if(docs.getUserId() == NOUSERID && userId > 0) {
                    docs.setUserId(userId);
                }
                docs.setUpdateTime(TimeUtils.getCurrentTime());
                docsDao.update(docs);
            }
        }
    }

    public void updateDoc(long docId, DocData docData, boolean isSavaDoc) {
        isDocsDao();
        // Nothing happens when the document or the data is missing. The row update is synchronous,
        // but for types 1, 3, 7, 9 and 10 the content file is written on a background thread, so
        // the method returns before that file exists.
        Docs docs = getDoc(docId);
        if(docs != null && docData != null) {
            String docSuffix = KeyUtils.getDocSuffix(docs.getType());
            // Path of the exported file for the document's own owner. It is used only to check
            // that the file exists in the early return below.
            String path = docs.getFile().getRootFile().getBasePath()
                    +"/user_"+docs.getUserId()
                    +"/"+docs.getDocTitle()+docSuffix;
            // Returns early only when all four hold: the static snapshot equals the new JSON, the
            // document is marked saved, it has a real owner, and its exported file exists. Failing
            // any one of them saves again and bumps updateTime.
            if((DaoManager.docData.equals(new Gson().toJson(docData))
                    && docs.getStatus() == DaoManager.YESSAVE
                    && docs.getUserId() > DaoManager.NOUSERID)
            && FileUtils.isFileExist(path)) {
                return;
            }
            // Derives the title from the content only while the user has never named the document.
            if (!StringUtils.isEmpty(docData.getTitle()) && docs.getIsTitle() == DaoManager.NOTITLE) {
                docs.setTitle(docData.getTitle());
            }
            docs.setUpdateTime(TimeUtils.getCurrentTime());
            if(docs.getUserId() == NOUSERID && userId > 0) {
                docs.setUserId(userId);
            }
            if(isSavaDoc) {
                docs.setStatus(DaoManager.YESSAVE);
            } else {
                docs.setStatus(DaoManager.NOTSAVE);
            }
            docsDao.update(docs);

            // Dispatch by type: type 1 splits cells, types 3 and 7 store HTML, type 9 stores
            // base64, type 10 stores HTML as text, and types 2, 4, 6 and 8 only index the title.
            // Any other type updates the row and nothing else.
            if(docs.getType() == 1) {
                // xlsx
                handleXlsxData(docId, docs.getFileId(), docData);
            } else if(docs.getType() == 3 || docs.getType() == 7) {
                handleDocData(docId, docs.getFileId(), docData);
            } else if(docs.getType() == 9) {
                // 图片笔记
                handlePicData(docId, docs.getFileId(), docData);
            } else if(docs.getType() == 10) {
                // txt
                handleTxtData(docId, docs.getFileId(), docData);
            } else if(docs.getType() == 6 || docs.getType() == 2 || docs.getType() == 4 || docs.getType() == 8) {
                handleCloudData(docId, docData);
            }
        }
    }

    /**
     * Runs on a new thread. The HTML is reduced to plain text by HtmlUtils and saved as the search
     * text, and the raw HTML is wrapped in a DocDataBean and overwrites the JSON file. Null or
     * empty HTML becomes "". When the File row is gone, only the search text changes.
     */
    private void handleTxtData(long docId, Long fileId, DocData docData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = "";
                if(!StringUtils.isEmpty(docData.getHtml())) {
                    data = docData.getHtml();
                }

                String describe = HtmlUtils.HtmlToStr(data);
                updateDocInfo(docId, describe);

                if (!FileUtils.isFolderExist(docJsonPath)) {
                    FileUtils.makeFolders(docJsonPath);
                }
                File file = getFile(fileId);
                if (file != null) {
                    DocDataBean dataBean = new DocDataBean();
                    dataBean.setData(data);
                    FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(dataBean), false);
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and writes no file. The search text becomes the data's title, or
     * "" when it has none.
     */
    private void handleCloudData(long docId, DocData docData) {
        String describe = "";
        if(!StringUtils.isEmpty(docData.getTitle())) {
            describe = docData.getTitle();
        }
        updateDocInfo(docId, describe);
    }

    /**
     * The search text is set to "", so searchDocs can match picture notes only by title. The
     * base64 payload, or "" when empty, overwrites the JSON file on a background thread.
     */
    private void handlePicData(long docId, Long fileId, DocData docData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = "";
                if (!StringUtils.isEmpty(docData.getBase64())) {
                    data = docData.getBase64();
                }

                updateDocInfo(docId, "");

                if (!FileUtils.isFolderExist(docJsonPath)) {
                    FileUtils.makeFolders(docJsonPath);
                }
                File file = getFile(fileId);
                if (file != null) {
                    DocDataBean dataBean = new DocDataBean();
                    dataBean.setData(data);
                    FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(dataBean), false);
                }
            }
        }).start();
    }

    /**
     * Same steps as handleTxtData: plain text from HtmlUtils goes to docs_info, and the raw HTML
     * inside a DocDataBean goes to the JSON file, on a new thread.
     */
    private void handleDocData(long docId, Long fileId, DocData docData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = "";
                if(!StringUtils.isEmpty(docData.getHtml())) {
                    data = docData.getHtml();
                }

                String describe = HtmlUtils.HtmlToStr(data);
                updateDocInfo(docId, describe);

                if (!FileUtils.isFolderExist(docJsonPath)) {
                    FileUtils.makeFolders(docJsonPath);
                }
                File file = getFile(fileId);
                if (file != null) {
                    DocDataBean dataBean = new DocDataBean();
                    dataBean.setData(data);
                    FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(dataBean), false);
                }
            }
        }).start();
    }

    // 更新doc的云文件ID
    public void updateKopenfileid(long docId, String kopenfileid) {
        // Changes only this field, so updateTime and the order of the document in lists stay the
        // same. A missing document is ignored.
        isDocsDao();
        Docs docs = getDoc(docId);
        if(docs != null) {
            docs.setKopenfileid(kopenfileid);
            docsDao.update(docs);
        }
    }

    // 更新doc的kdocId和kgroupId
    public void updateKdocIdAndKgroupId(long docId, String kdocId, String kgroupId) {
        // Writes both values together in one update, without touching updateTime. A missing
        // document is ignored.
        isDocsDao();
        Docs docs = getDoc(docId);
        if(docs != null) {
            docs.setKdocId(kdocId);
            docs.setKgroupId(kgroupId);
            docsDao.update(docs);
        }
    }

    // 将doc移入回收站
    public void recycleDoc(long docId) {
        // Moving to the recycle folder only rewrites folderId. The previous folder is not recorded
        // anywhere in this class, so moving the document back goes through updateDocFolder with a
        // folder the caller supplies.
        isDocsDao();
        Docs docs = getDoc(docId);
        if(docs != null) {
            docs.setFolderId(RECYCLEFOLDER);
            docs.setUpdateTime(TimeUtils.getCurrentTime());
            docsDao.update(docs);
        }
    }

    // 恢复doc
    public void recoveryDoc(long docId, HistoryDocs historyDocs, DocData docData) {
        // Needs a positive docId and a history entry. The history JSON is copied over the current
        // file, and then the type handler runs with the caller's docData. For types 1, 3, 7, 9 and
        // 10 that background write replaces the copied file, so docData decides the final content.
        // The row is saved here only to bump updateTime.
        isDocsDao();
        if(docId > 0 && historyDocs != null) {
            Docs docs = getDoc(docId);
            if (docs != null) {
                docs.setUpdateTime(TimeUtils.getCurrentTime());
                docsDao.update(docs);

                if(historyDocs.getFile() != null && docs.getFile() != null) {
                    if (!FileUtils.isFolderExist(DaoManager.docJsonPath)) {
                        FileUtils.makeFolders(DaoManager.docJsonPath);
                    }
                    String historyFileName = DaoManager.docHistoryJsonPath + historyDocs.getFile().getFileName();
                    String docFileName = DaoManager.docJsonPath + docs.getFile().getFileName();
                    // The current file is deleted before the history file is checked. When the
                    // history file is missing, the document is left with no JSON file at all.
                    if (FileUtils.isFileExist(docFileName)) {
                        FileUtils.deleteFile(docFileName);
                    }
                    if (FileUtils.isFileExist(historyFileName)) {
                        FileUtils.copyFile(historyFileName, docFileName);
                    }
                }
                if(docs.getType() == 1) {
                    // xlsx
                    handleXlsxData(docId, docs.getFileId(), docData);
                } else if(docs.getType() == 3 || docs.getType() == 7) {
                    handleDocData(docId, docs.getFileId(), docData);
                } else if(docs.getType() == 10) {
                    // txt
                    handleTxtData(docId, docs.getFileId(), docData);
                } else if(docs.getType() == 9) {
                    // 图片笔记
                    handlePicData(docId, docs.getFileId(), docData);
                }
            }
        }
    }

    // 删除doc
    public void deleteDoc(Collection<?> ids) {
        // Gathers everything tied to the IDs before deleting rows: the File IDs of the documents
        // and of their history versions, the File names, and the exported paths. Once those rows
        // are gone this data can no longer be read. Database rows go first, synchronously, and
        // disk files are removed afterwards on a background thread. A null or empty collection
        // does nothing.
        isDocsDao();
        isHistoryDocsDao();
        isDocsInfoDao();
        isFileDao();
        if(ids != null && ids.size() > 0) {
            List<Long> fileIds = new ArrayList<Long>();
            List<Docs> docs = docsDao.queryBuilder().where(DocsDao.Properties.ID.in(ids)).list();
            List<HistoryDocs> historyDocs = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.DocId.in(ids)).list();
            List<String> docPaths = new ArrayList<String>();
            int size = docs.size();
            for(int i = 0; i < size; i++) {
                String suf = KeyUtils.getDocSuffix(docs.get(i).getType());
                fileIds.add(docs.get(i).getFileId());
                // Each matched document must have a File and a RootFile, or this line throws
                // before anything is deleted. The export path uses the current userId.
                docPaths.add(docs.get(i).getFile().getRootFile().getBasePath()+"/user_"+userId+"/"+docs.get(i).getDocTitle()+suf);
            }
            size = historyDocs.size();
            for(int i = 0; i < size; i++) {
                fileIds.add(historyDocs.get(i).getFileId());
            }
            List<File> files = fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileIds)).list();
            List<String> fileNames = new ArrayList<String>();
            size = files.size();
            for(int i = 0; i < size; i++) {
                fileNames.add(files.get(i).getFileName());
            }

            // These are bulk deletes. Entities already loaded through the session stay cached even
            // though their rows are gone.
            docsDao.queryBuilder().where(DocsDao.Properties.ID.in(ids)).buildDelete().executeDeleteWithoutDetachingEntities();
            historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.DocId.in(ids)).buildDelete().executeDeleteWithoutDetachingEntities();
            docsInfoDao.queryBuilder().where(DocsInfoDao.Properties.DocId.in(ids)).buildDelete().executeDeleteWithoutDetachingEntities();
            fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileIds)).buildDelete().executeDeleteWithoutDetachingEntities();

            goLocationFile(fileNames, docPaths);
        }
    }

    /**
     * Each name is tried in both JSON directories, because current and history files share the
     * File table and can come from either. A null list is skipped, which lets delHistoryDocs pass
     * null for the exported paths.
     */
    private void goLocationFile(List<String> finalFileNames, List<String> finalDocPaths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(finalFileNames != null && finalFileNames.size() > 0) {
                    int size = finalFileNames.size();
                    for(int i = 0; i < size; i++) {
                        if(FileUtils.isFileExist(docJsonPath+finalFileNames.get(i))) {
                            FileUtils.deleteFile(docJsonPath+finalFileNames.get(i));
                        }
                        if(FileUtils.isFileExist(docHistoryJsonPath+finalFileNames.get(i))) {
                            FileUtils.deleteFile(docHistoryJsonPath+finalFileNames.get(i));
                        }
                    }
                }
                if(finalDocPaths != null && finalDocPaths.size() > 0) {
                    int size = finalDocPaths.size();
                    for(int i = 0; i < size; i++) {
                        if(FileUtils.isFileExist(finalDocPaths.get(i))) {
                            FileUtils.deleteFile(finalDocPaths.get(i));
                        }
                    }
                }
            }
        }).start();
    }

    // 更新doc的是否已同步至云文件
    public void updateDocSyncStatus(long docId, int status) {
        // status is written as given, with no check against NOTSYNC or YESSYNC. Neither updateTime
        // nor list order changes.
        isDocsDao();
        Docs docs = getDoc(docId);
        if(docs != null) {
            docs.setSyncStatus(status);
            docsDao.update(docs);
        }
    }

    // 更新doc的是否已保存
    public void updateDocStatus(long docId, int status) {
        // Writes any integer into status. Only YESSAVE affects updateDoc's early return.
        isDocsDao();
        Docs docs = getDoc(docId);
        if(docs != null) {
            docs.setStatus(status);
            docsDao.update(docs);
        }
    }

    // 更新doc的类型
    public void updateDocType(long docId, int type) {
        // Changes only the type. Later updateDoc calls pick their handler from this value, and a
        // changed type also changes which suffix the exported file name uses.
        isDocsDao();
        Docs docs = getDoc(docId);
        if(docs != null) {
            docs.setType(type);
            docsDao.update(docs);
        }
    }

    // 更新doc的文件夹ID
    public void updateDocFolder(long docId, long folderId) {
        // Unlike the status setters, this bumps updateTime, so a moved document rises to the top
        // of its new folder's list.
        isDocsDao();
        Docs docs = getDoc(docId);
        if(docs != null) {
            docs.setFolderId(folderId);
            docs.setUpdateTime(TimeUtils.getCurrentTime());
            docsDao.update(docs);
        }
    }

    // 解析并保存xlsx
    private void handleXlsxData(long docId, long fileId, DocData xlsxData) {
        // Runs on a new thread and changes the caller's DocData in place. Each kept cell has its
        // ct.fa forced to "@", and its m value plus a space is added to the search text. For kept
        // cells with m values "A" and "B" the text becomes "A B ". The sheet list is then turned
        // into a JSON string and stored as the bean's data, so the file holds JSON inside JSON.
        new Thread (new Runnable(){
            @Override
            public void run() {
                if (xlsxData != null) {
                    List<SheetData> datas = xlsxData.getData();
                    if(datas != null) {
                        int sheetLength = datas.size();
                        String describe = "";
                        for (int i = 0; i < sheetLength; i++) {
                            List<CellData> cellDatas = datas.get(i).getCelldata();
                            if(cellDatas != null) {
                                int length = cellDatas.size();
                                for (int j = 0; j < length; j++) {
                                    if (SheetCellUtils.isChangeOrNotEmpty(cellDatas.get(j))) {
                                        if (cellDatas.get(j).getV() != null && cellDatas.get(j).getV().getCt() != null) {
                                            cellDatas.get(j).getV().getCt().setFa("@");
                                        }
                                        // The m value is read without a null check on getV(). It
                                        // is reached only for cells that
                                        // SheetCellUtils.isChangeOrNotEmpty accepts.
                                        if (!StringUtils.isEmpty(cellDatas.get(j).getV().getM())) {
                                            describe += cellDatas.get(j).getV().getM() + " ";
                                        }
                                    } else {
                                        // 移除空单元格
                                        cellDatas.remove(j);
                                        j--;
                                        length--;
                                    }
                                }
                            }
                        }
                        updateDocInfo(docId, describe);

                        if (!FileUtils.isFolderExist(docJsonPath)) {
                            FileUtils.makeFolders(docJsonPath);
                        }
                        File file = getFile(fileId);
                        if (file != null) {
                            DocDataBean dataBean = new DocDataBean();
                            dataBean.setData(new Gson().toJson(datas));
                            FileUtils.writeFile(docJsonPath + file.getFileName(), new Gson().toJson(dataBean), false);
                        }
                    }
                }
            }
        }).start();
    }

    // 查询doc的json文件
    public String readFileJson(File file) {
        // Returns "" for a null File, a missing or empty file, or any read or parse failure.
        // Otherwise it returns the bean's data string: HTML, base64, or for spreadsheets the JSON
        // text of the sheet list.
        String docData = "";
        String fileName = "";

        if(file == null) {
            return docData;
        }

        fileName = docJsonPath + file.getFileName();

        try {
            String data = "";
            if(!StringUtils.isEmpty(fileName)) {
                if(FileUtils.isFileExist(fileName)) {
                   data = FileUtils.readFile(fileName, "utf8").toString();
                }
            }
            DocDataBean docDataBean = null;
            if(!StringUtils.isEmpty(data)) {
                docDataBean = new Gson().fromJson(data, DocDataBean.class);
            }
            if(docDataBean != null) {
                // 把data的值传给调用的方法
                docData = docDataBean.getData();
            }
        } catch (Exception e) {
        }
        return docData;
    }

    // 查询指定Doc
    public Docs getDoc(long id) {
        isDocsDao();
        // unique() returns null when nothing matches. Callers across the class treat null as "do
        // nothing".
        Docs doc = docsDao.queryBuilder().where(DocsDao.Properties.ID.eq(id)).unique();
        return doc;
    }

    // 通过云端ID查询Doc
    public Docs getDocByCloudID(long cloudId) {
        isDocsDao();
        // Not filtered by user, so the first document with this cloud ID is returned whoever owns
        // it.
        Docs doc = docsDao.queryBuilder().where(DocsDao.Properties.CloudId.eq(cloudId)).limit(1).unique();
        return doc;
    }

    // 通过标题和类型查询Doc
    public Docs getDocByTitle(String docTitle, List<Integer> docTypes) {
        isDocsDao();
        // Matches the exact title among the current user's documents of the listed types. limit(1)
        // keeps only one row when titles repeat.
        Docs doc = docsDao.queryBuilder().where(DocsDao.Properties.Title.eq(docTitle))
                .where(DocsDao.Properties.UserId.eq(userId))
                .where(DocsDao.Properties.Type.in(docTypes))
                .limit(1).unique();
        return doc;
    }

    // 查询最新的一条doc
    public Docs getNewDoc() {
        isDocsDao();
        // Takes the most recently updated document of any owner and folder. When that one is in
        // the recycle folder it returns null rather than moving on to the next one.
        Docs doc = docsDao.queryBuilder().orderDesc(DocsDao.Properties.UpdateTime).limit(1).unique();
        if(doc != null && doc.getFolderId() == RECYCLEFOLDER) {
            doc = null;
        }
        return doc;
    }

    // 查询指定文件夹的docs列表
    public List<Docs> getDocLists(long folderId) {
        List<Docs> docs;
        isDocsDao();
        // Logged out, only unowned documents in the folder are listed. Logged in, unowned
        // documents and the current user's are listed together. Both lists are sorted newest
        // update first.
        if(UserContants.userBean == null) {
            docs = docsDao.queryBuilder().where(DocsDao.Properties.FolderId.eq(folderId)).where(DocsDao.Properties.UserId.eq(NOUSERID)).orderDesc(DocsDao.Properties.UpdateTime).list();
        } else {
            docs = docsDao.queryBuilder().where(DocsDao.Properties.FolderId.eq(folderId)).whereOr(DocsDao.Properties.UserId.eq(NOUSERID), DocsDao.Properties.UserId.eq(userId)).orderDesc(DocsDao.Properties.UpdateTime).list();
        }
        return docs;
    }

    // 搜索doc
    public List<SearchDocBean> searchDocs(long folderId, String keyword) {
        Cursor cursor = null;
        db = getReadableDatabase();
        // The keyword is bound as a parameter, and "%" on both sides makes it a substring match. A
        // "%" or "_" inside the keyword still acts as a LIKE wildcard.
        String likeArg = "%" + keyword + "%";
        // folderId 1 or below searches every folder except the recycle folder. Above 2, one folder
        // is searched. Exactly 2 runs no query, and the method returns null. The inner join means
        // a document with no docs_info row never matches.
        if(folderId <= DEFALUTFOLDER) {
            // Only docs.userId equal to the current userId match, so unowned documents appear only
            // while userId is 0.
            cursor = db.rawQuery("select docs.ID,docs.title,docs.updateTime,docs.type,info.describe from docs inner join docs_info info on docs.ID=info.docId where (docs.title like ? or info.describe like ?) and docs.folderId <> "+RECYCLEFOLDER+" and docs.userId="+userId+" order by docs.updateTime desc,docs.ID", new String[]{likeArg, likeArg});
        } else if(folderId > RECYCLEFOLDER) {
            cursor = db.rawQuery("select docs.ID,docs.title,docs.updateTime,docs.type,info.describe from docs inner join docs_info info on docs.ID=info.docId where (docs.title like ? or info.describe like ?) and docs.folderId="+folderId+" and docs.userId="+userId+" order by docs.updateTime desc,docs.ID", new String[]{likeArg, likeArg});
        }
        if(cursor != null) {
            List<SearchDocBean> docs = new ArrayList<SearchDocBean>();
            while (cursor.moveToNext()) {
                SearchDocBean docBean = new SearchDocBean();

                // The cursor indices follow the select list: ID, title, updateTime, type,
                // describe.
                docBean.setID(cursor.getLong(0));
                docBean.setTitle(cursor.getString(1));
                docBean.setUpdateTime(cursor.getLong(2));
                docBean.setType(cursor.getInt(3));
                docBean.setDescribe(cursor.getString(4));
                docs.add(docBean);
            }
            cursor.close();
            return docs;
        }
        return null;
    }

    /**
     * The handler threads can call this at the same time for the same document. Synchronizing on
     * the manager keeps two of them from both finding no row and inserting two docs_info rows.
     * docsInfoDao is initialised inside getDocsInfo before the update branch uses it.
     */
    public synchronized void updateDocInfo(long docId, String describe) {
        DocsInfo docsInfo = getDocsInfo(docId);
        if(docsInfo == null) {
            createDocsInfo(docId, describe);
        } else {
            docsInfo.setDescribe(describe);
            docsInfoDao.update(docsInfo);
        }
    }

    /**
     * Inserts with no duplicate check, so callers go through updateDocInfo to keep one row per
     * document.
     */
    public void createDocsInfo(long docId, String describe) {
        isDocsInfoDao();
        DocsInfo docsInfo = new DocsInfo();
        docsInfo.setDocId(docId);
        docsInfo.setDescribe(describe);
        docsInfoDao.insert(docsInfo);
    }

    public DocsInfo getDocsInfo(long docId) {
        DocsInfo docsInfo;
        isDocsInfoDao();
        docsInfo = docsInfoDao.queryBuilder().where(DocsInfoDao.Properties.DocId.eq(docId)).limit(1).unique();
        return docsInfo;
    }

    public File addFile(String fileKey) {
        isFileDao();
        // New File rows take the current rootFileID and a sync status of 0. The key passed in
        // becomes the name of the JSON file. The returned object carries the ID assigned by
        // insert.
        File file = new File();
        file.setFileName(fileKey);
        file.setSyncStatus(0);
        file.setRootId(rootFileID);
        fileDao.insert(file);
        return file;
    }

    public File getFile(long id) {
        isFileDao();
        // The parameter is a primitive long, so a caller passing a null Long file ID throws while
        // unboxing, before this query runs.
        File file = fileDao.queryBuilder().where(FileDao.Properties.ID.eq(id)).unique();
        return file;
    }

    // 保存历史版本
    public void saveHistoryDoc(Docs docs) {
        // Types 2, 4, 6 and 8 get no history, and neither does a document without a File. Nothing
        // happens unless the current JSON file exists. A new version is written unless the newest
        // history entry has a readable file whose data equals the current data. A missing entry, a
        // missing or empty history file, or an empty current file all lead to a new version.
        if(docs != null && docs.getFile() != null && docs.getType() != 4 && docs.getType() != 6 && docs.getType() != 2 && docs.getType() != 8) {
            isHistoryDocsDao();
            // Only the newest history entry, by CreateTime, is compared. An older identical
            // version does not stop a new copy.
            HistoryDocs historyDocs = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.DocId.eq(docs.getID())).orderDesc(HistoryDocsDao.Properties.CreateTime).limit(1).unique();
            String docFileName = DaoManager.docJsonPath + docs.getFile().getFileName();
            if(FileUtils.isFileExist(docFileName)) {
                if(historyDocs == null || historyDocs.getFile() == null) {
                    // 历史版本不存在时，直接生成历史版本文件
                } else {
                    // 历史版本存在
                    String historyFileName = DaoManager.docHistoryJsonPath + historyDocs.getFile().getFileName();
                    if(FileUtils.isFileExist(historyFileName)) {
                        // 历史版本文件存在时
                        String history_data = FileUtils.readFile(historyFileName, "utf8").toString();
                        if(!StringUtils.isEmpty(history_data)) {
                            // 历史版本文件内容不为空时
                            String data = FileUtils.readFile(docFileName, "utf8").toString();
                            if(!StringUtils.isEmpty(data)) {

                                DocDataBean history_dataBean = new Gson().fromJson(history_data, DocDataBean.class);
                                DocDataBean dataBean = new Gson().fromJson(data, DocDataBean.class);

                                if(history_dataBean != null && dataBean != null && history_dataBean.getData().equals(dataBean.getData())) {
                                    // 历史版本内容与当前版本内容是一致的，则直接退出历史版本生成
                                    return;
                                }
                            }
                        }
                    }
                }
                // Each version gets a fresh key, and the key is both the history file name and the
                // fileName of its File row, which is what deleteDoc and delHistoryDocs later look
                // up.
                String fileKey = KeyUtils.getDocKey();

                String historyFileName = DaoManager.docHistoryJsonPath + fileKey;
                if(!FileUtils.isFolderExist(DaoManager.docHistoryJsonPath)) {
                    FileUtils.makeDirs(DaoManager.docHistoryJsonPath);
                }
                FileUtils.copyFile(docFileName, historyFileName);

                File file = addFile(fileKey);
                if(file == null) {
                    return;
                }

                historyDocs = new HistoryDocs();
                // The version is dated with the document's last update time, not the time of the
                // copy, and it keeps a snapshot of the title and its flag.
                historyDocs.setCreateTime(docs.getUpdateTime());
                historyDocs.setIsTitle(docs.getIsTitle());
                historyDocs.setDocId(docs.getID());
                historyDocs.setTitle(docs.getTitle());
                historyDocs.setFileId(file.getID());

                historyDocsDao.insert(historyDocs);
            }
        }
    }

    // 添加用户
    public void addUser() {
        // Does nothing without UserContants.userBean, and userId then keeps its old value. A new
        // user row is created with an Images row holding the avatar URL, or a fixed default URL
        // when the bean has no avatar. For an existing user only nickname and user type are
        // refreshed, and the stored avatar stays as it was.
        if(UserContants.userBean != null) {
            isUserDao();
            User user = findUser(UserContants.userBean.getUnionid());
            if(user == null) {
                Images images = addImages(UserContants.userBean.getUser_avatar() != null?UserContants.userBean.getUser_avatar().getImgUrl():"https://cdn.example/users/default/avatar.png", 0);
                if(images != null) {
                    user = new User();
                    user.setUnionID(UserContants.userBean.getUnionid());
                    user.setNickname(UserContants.userBean.getNickname());
                    user.setUserType(UserContants.userBean.getUserType());
                    user.setImgId(images.getID());
                    userDao.insert(user);
                }
            } else {
                user.setNickname(UserContants.userBean.getNickname());
                user.setUserType(UserContants.userBean.getUserType());
                userDao.update(user);
            }
            if(user != null) {
                // From here on every user-scoped query and insert in the class uses this local ID.
                userId = user.getID();
            }
        }
    }

    // 查询用户
    public User findUser(String unionID) {
        User user;
        isUserDao();
        // Matches the first User row with this union ID, or returns null.
        user = userDao.queryBuilder().where(UserDao.Properties.UnionID.eq(unionID)).limit(1).unique();
        return user;
    }

    public Images addImages(String imgUrl, long imgSize) {
        // Stores only URL and size. addUser passes 0 as the size.
        isImagesDao();
        Images images = new Images();
        images.setSize(imgSize);
        images.setUrl(imgUrl);
        imagesDao.insert(images);
        return images;
    }

    // 查询搜索记录，并删除超出条数的旧记录
    public List<SearchRecord> getSearchRecord(int type) {
        // Returns null unless a user is logged in. Type 0 keeps 15 records and any other type
        // keeps 6. Pruning happens on read: when the newest max records fill the limit, older ones
        // are deleted. With 20 type-0 records, the 15 newest are returned and those created before
        // the 15th are removed, while records sharing its CreateTime survive.
        List<SearchRecord> searchRecords = null;
        isSearchRecordDao();
        if(UserContants.userBean != null && userId > 0) {
            int max = 6;
            if(type == 0) {
                max = 15;
            }
            searchRecords = searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(userId)).where(SearchRecordDao.Properties.Type.eq(type)).orderDesc(SearchRecordDao.Properties.CreateTime).limit(max).list();
            if(searchRecords.size() >= max) {
                searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.CreateTime.lt(searchRecords.get(max-1).getCreateTime()), SearchRecordDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
        return searchRecords;
    }

    // 添加搜索记录
    public SearchRecord addSearckKeyWord(String keyWord, int type) {
        // Deduplicates by keyword, user and type. Searching the same word again only refreshes its
        // CreateTime, which moves it to the top of getSearchRecord's list. Returns null when
        // logged out or given an empty keyword.
        isSearchRecordDao();
        SearchRecord searchRecord = null;
        if(!StringUtils.isEmpty(keyWord) && UserContants.userBean != null && userId > 0) {
            searchRecord = findSearchRecord(keyWord, userId, type);
            if(searchRecord == null) {
                searchRecord = new SearchRecord();
                searchRecord.setCreateTime(TimeUtils.getCurrentTime());
                searchRecord.setKeyWord(keyWord);
                searchRecord.setType(type);
                searchRecord.setUserId(userId);
                searchRecordDao.insert(searchRecord);
            } else {
                searchRecord.setCreateTime(TimeUtils.getCurrentTime());
                searchRecordDao.update(searchRecord);
            }
        }
        return searchRecord;
    }

    // 查询搜索记录
    private SearchRecord findSearchRecord(String keyWord, long userId, int type) {
        isSearchRecordDao();
        SearchRecord searchRecord = searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.KeyWord.eq(keyWord), SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.Type.eq(type)).limit(1).unique();
        return searchRecord;
    }

    // 删除搜索记录
    public void delSearchRecord(long id) {
        // Scoped to the current user, so an ID belonging to another user's record deletes nothing.
        isSearchRecordDao();
        if(UserContants.userBean != null && userId > 0) {
            searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.ID.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    // 删除所有搜索记录
    public void delAllSearchRecord(int type) {
        // Clears one type of history for the current user only. Does nothing when logged out.
        isSearchRecordDao();
        if(UserContants.userBean != null && userId > 0) {
            searchRecordDao.queryBuilder().where(SearchRecordDao.Properties.UserId.eq(userId), SearchRecordDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    // 查询历史文档
    public List<HistoryDocs> getHistoryDocLists(long docId) {
        // Newest version first. Returns null for non-positive IDs and an empty list for a document
        // with no history.
        isHistoryDocsDao();
        if(docId > 0) {
            List<HistoryDocs> historyDocs = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.DocId.eq(docId)).orderDesc(HistoryDocsDao.Properties.CreateTime).list();
            return historyDocs;
        }
        return null;
    }

    // 查询历史
    public HistoryDocs getHistoryDoc(long id) {
        // Returns null for non-positive IDs or when no row matches.
        isHistoryDocsDao();
        if(id > 0) {
            HistoryDocs historyDocs = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.ID.eq(id)).unique();
            return historyDocs;
        }
        return null;
    }

    // 删除历史版本
    public void delHistoryDocs(Collection<?> ids) {
        // Same collect-then-delete order as deleteDoc. File names are read before their rows are
        // removed, and null is passed for exported paths, so only JSON files are removed from
        // disk.
        isHistoryDocsDao();
        isFileDao();
        if(ids != null && ids.size() > 0) {
            List<Long> fileIds = new ArrayList<Long>();
            List<HistoryDocs> historyDocs = historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.ID.in(ids)).list();
            int size = historyDocs.size();
            for(int i = 0; i < size; i++) {
                fileIds.add(historyDocs.get(i).getFileId());
            }
            List<File> files = fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileIds)).list();
            List<String> fileNames = new ArrayList<String>();
            size = files.size();
            for(int i = 0; i < size; i++) {
                fileNames.add(files.get(i).getFileName());
            }

            historyDocsDao.queryBuilder().where(HistoryDocsDao.Properties.ID.in(ids)).buildDelete().executeDeleteWithoutDetachingEntities();
            fileDao.queryBuilder().where(FileDao.Properties.ID.in(fileIds)).buildDelete().executeDeleteWithoutDetachingEntities();

            goLocationFile(fileNames, null);
        }
    }

    // 查询历史记录的json文件
    public String readHistoryFileJson(File file) {
        // Mirrors readFileJson but reads from the history directory. It returns "" for a null
        // File, a missing or empty file, or any failure.
        String historyData = "";
        String fileName = "";

        if(file == null) {
            return historyData;
        }

        fileName = DaoManager.docHistoryJsonPath + file.getFileName();

        try {
            String data = "";
            if(!StringUtils.isEmpty(fileName)) {
                if(FileUtils.isFileExist(fileName)) {
                    data = FileUtils.readFile(fileName, "utf8").toString();
                }
            }
            DocDataBean docDataBean = null;
            if(!StringUtils.isEmpty(data)) {
                docDataBean = new Gson().fromJson(data, DocDataBean.class);
            }
            if(docDataBean != null) {
                // 把data的值传给调用的方法
                historyData = docDataBean.getData();
            }
        } catch (Exception e) {
        }
        return historyData;
    }

    // 以下为旧数据库中笔记的查询
    public Boolean isNoteExits(long syncId) {
        // Runs against the older database. Any exception is swallowed and reported as false.
        Log.e("isNoteExits", "isNoteExits---"+syncId);
        Cursor cursor = null;
        try {
            db = getOldReadableDatabase();
            cursor = db.rawQuery("select Id from Note where syncId=?", new String[]{syncId + ""});
            if (cursor != null && cursor.moveToNext()) {
                Log.e("isNoteExits", "isNoteExits---true");
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns a raw map with string keys "Id" and "html", both read as strings. With several
     * matching rows only the last one is kept. With none, or on any exception, the result is null.
     */
    public Map getNoteHtml(long syncId) {
        Map map = null;
        Log.e("getNoteHtml", "getNoteHtml");
        Cursor cursor = null;
        try {
            db = getOldReadableDatabase();
            cursor = db.rawQuery("select Id,html from Note where syncId=?", new String[]{syncId+""});
            if (cursor != null) {
                Map rowMap = null;
                while (cursor.moveToNext()) {
                    rowMap = new HashMap();
                    rowMap.put("Id", cursor.getString(0));
                    rowMap.put("html", cursor.getString(1));
                }
                map = rowMap;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Joins the old NodeImages rows to their Images by localPath. Each image file that still
     * exists is copied into Config.picCompressPath under a fresh key with ".png", and that copy is
     * recorded as imgPath. When the source is missing, imgPath is left unset. The result is an
     * empty list when nothing matches, or null if the query fails.
     */
    public List<NoteImageBean> getNoteImages(long noteId) {
        Log.e("getNoteImages", "getNoteImages");
        List<NoteImageBean> images = null;
        Cursor cursor = null;
        try {
            db = getOldReadableDatabase();
            // noteId is a long, so the value joined into the SQL can only be a number.
            cursor = db.rawQuery("select NodeImages.`key`, img.imgUrl from NodeImages inner join Images img on NodeImages.localPath=img.Id where NodeImages.note="+noteId, null);
            if (cursor != null) {
                images = new ArrayList<>();
                while (cursor.moveToNext()) {
                    NoteImageBean noteImageBean = new NoteImageBean();
                    noteImageBean.setKey(cursor.getString(0));
                    noteImageBean.setJqImgPath(cursor.getString(1));
                    String imgPath = Config.picCompressPath+ KeyUtils.getKey()+".png";
                    if(FileUtils.isFileExist(noteImageBean.getJqImgPath())) {
                        FileUtils.copyFile(noteImageBean.getJqImgPath(), imgPath);
                        noteImageBean.setImgPath(imgPath);
                    }
                    images.add(noteImageBean);
                    Log.e("getNoteImages", noteImageBean.getKey()+"---"+noteImageBean.getJqImgPath()+"---"+noteImageBean.getImgPath());
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }
}
