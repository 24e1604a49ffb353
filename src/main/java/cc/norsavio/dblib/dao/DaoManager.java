/*
 * Wraps a greenDAO session over one SQLite database and provides query, insert, update and delete
 * helpers for cloud documents, local documents, their info and history rows, folders, search
 * history and users. getInstance normally supplies the one manager. Its constructor opens the
 * writable database and builds the session, and each entity's Dao is fetched from that session
 * lazily by an ensure method the first time a helper needs it. The static currentUserId, set by
 * switchCurrentUser, is state shared by the listing, insert and document update helpers: rows
 * whose userId is 0 or null count as unowned and are visible whatever user is set, and every
 * NorsavioDoc and NorsavioLocalDoc updater hands such a row to the current user. The get-or-create
 * helpers look a row up by a natural key before inserting, and many lookups return null early for
 * non-positive ids or empty strings.
 */
package cc.norsavio.dblib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库操作类
 * greenDAO的ORM库封装
 */
public class DaoManager {
    /**
     * Id of the user the helpers act for, with 0 meaning no user. Being static, it is shared by
     * every DaoManager instance. switchCurrentUser only stores 0 or the id of a stored user.
     * Queries show rows whose userId is 0 or null whatever this value is, and add the rows owned
     * by this id when it is positive.
     */
    public static long currentUserId = 0;

    //ORM库的数据库管理类
    public DaoMaster daoMaster;

    //dao的总管理类
    public DaoSession daoSession;

    //数据库的升级辅助类
    public DBOpenHelper dbOpenHelper;

    //单例对象引用
    public static volatile DaoManager instance;

    // 数据库名
    public static final String dbName = "norsavio_doc.db";

    /**
     * Kept so getReadableDb and getWritableDb can rebuild the open helper if dbOpenHelper has been
     * cleared.
     */
    public Context context;

    /**
     * Cached Dao for NorsavioDoc, null until ensureDocDao fills it. Methods that use it either
     * call ensureDocDao themselves or first run a lookup such as getDocById that does.
     */
    public NorsavioDocDao norsavioDocDao;
    /**
     * Each ensure method fetches its Dao from daoSession once and caches it in the field above it.
     * daoSession is set by the constructor before any of them can run.
     */
    public final void ensureDocDao() {
        if (norsavioDocDao == null) {
            norsavioDocDao = daoSession.getNorsavioDocDao();
        }
    }
    public NorsavioDocInfoDao norsavioDocInfoDao;
    public final void ensureDocInfoDao() {
        if (norsavioDocInfoDao == null) {
            norsavioDocInfoDao = daoSession.getNorsavioDocInfoDao();
        }
    }
    /**
     * The folder inserts in ensureRootFolder, getOrCreateFolder and getOrCreateFolderByName use
     * this field directly and rely on the lookup they run just before to have filled it.
     */
    public NorsavioFolderDao norsavioFolderDao;
    public final void ensureFolderDao() {
        if (norsavioFolderDao == null) {
            norsavioFolderDao = daoSession.getNorsavioFolderDao();
        }
    }
    /**
     * getOrCreateHistoryDoc calls ensureHistoryDao itself, because its lookup can return before
     * filling this field.
     */
    public NorsavioHistoryDocDao norsavioHistoryDocDao;
    public final void ensureHistoryDao() {
        if (norsavioHistoryDocDao == null) {
            norsavioHistoryDocDao = daoSession.getNorsavioHistoryDocDao();
        }
    }
    public NorsavioLocalDocDao norsavioLocalDocDao;
    public final void ensureLocalDocDao() {
        if (norsavioLocalDocDao == null) {
            norsavioLocalDocDao = daoSession.getNorsavioLocalDocDao();
        }
    }
    public NorsavioLocalDocInfoDao norsavioLocalDocInfoDao;
    public final void ensureLocalDocInfoDao() {
        if (norsavioLocalDocInfoDao == null) {
            norsavioLocalDocInfoDao = daoSession.getNorsavioLocalDocInfoDao();
        }
    }
    public NorsavioLocalHistoryDocDao norsavioLocalHistoryDocDao;
    public final void ensureLocalHistoryDao() {
        if (norsavioLocalHistoryDocDao == null) {
            norsavioLocalHistoryDocDao = daoSession.getNorsavioLocalHistoryDocDao();
        }
    }
    /**
     * saveSearch inserts and updates through this field after getSearchByKeyWordAndType has filled
     * it.
     */
    public NorsavioSearchDao norsavioSearchDao;
    public final void ensureSearchDao() {
        if (norsavioSearchDao == null) {
            norsavioSearchDao = daoSession.getNorsavioSearchDao();
        }
    }
    /**
     * getOrCreateUser inserts through this field after getUserByUnionId has filled it.
     */
    public NorsavioUserDao norsavioUserDao;
    public final void ensureUserDao() {
        if (norsavioUserDao == null) {
            norsavioUserDao = daoSession.getNorsavioUserDao();
        }
    }

    /**
     * Opens the database eagerly. getWritableDb opens it through DBOpenHelper, and DaoMaster and
     * the session are bound to that writable handle, so construction does disk work on the calling
     * thread.
     */
    public DaoManager(Context context) {
        this.context = context;
        dbOpenHelper = new DBOpenHelper(context, dbName, null);
        daoMaster = new DaoMaster(getWritableDb());
        daoSession = daoMaster.newSession();
        //打开sql语句打印
        QueryBuilder.LOG_VALUES = true;
        QueryBuilder.LOG_SQL = true;
    }

    /**
     * 单例模式引用
     * 双重检验锁的单例模式
     */
    public static DaoManager getInstance(Context context) {
        // Double-checked locking. The unlocked check skips the lock once the instance exists. The
        // second check inside the lock stops two threads that both saw null from building two
        // managers. instance is volatile, so no thread sees a partly built manager. Only the
        // context from the first successful call is kept, and later calls ignore theirs.
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The constructor sets dbOpenHelper, so this branch runs only after the public field has been
     * set to null. A new helper is then built from the stored context.
     */
    public final SQLiteDatabase getReadableDb() {
        if (dbOpenHelper == null) {
            dbOpenHelper = new DBOpenHelper(context, dbName, null);
        }
        return dbOpenHelper.getReadableDatabase();
    }

    public final SQLiteDatabase getWritableDb() {
        if (dbOpenHelper == null) {
            dbOpenHelper = new DBOpenHelper(context, dbName, null);
        }
        return dbOpenHelper.getWritableDatabase();
    }

    /**
     * 切换当前用户
     * @param unionID
     */
    public void switchCurrentUser(String unionID) {
        // An empty or null unionID signs out. The id is reset to 0, so listings fall back to
        // unowned rows only.
        if (TextUtils.isEmpty(unionID)) {
            currentUserId = 0l;
            return;
        }

        // A unionID with no stored user also resets the id to 0 instead of keeping the previous
        // one. A new user therefore has to be stored, for example by getOrCreateUser, before this
        // can select them.
        NorsavioUser user = getUserByUnionId(unionID);
        if (user != null) {
            currentUserId = user.getId();
        } else {
            currentUserId = 0l;
        }
    }

    /**
     * Doc
     */

    /**
     * 根据文档的ID查询文档对象
     * @param id
     * @return
     */
    public NorsavioDoc getDocById(long id) {
        // Non-positive ids return null before ensureDocDao runs. Callers that update the result
        // only do so when it is non-null, so the uninitialised Dao is not reached on this path.
        if (id <= 0) {
            return null;
        }
        ensureDocDao();
        // limit(1) keeps unique() from throwing when several rows match. unique() returns null
        // when none match.
        return norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.Id.eq(id)).limit(1).unique();
    }

    /**
     * 根据文档的Key查询文档对象
     * @param key
     * @return
     */
    public NorsavioDoc getDocByKey(String key) {
        // Empty or null keys return null. With several rows sharing a key, limit(1) yields
        // whichever row SQLite returns first.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ensureDocDao();
        return norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.Key.eq(key)).limit(1).unique();
    }

    /**
     * Matches the exact name within the given type. An empty or null name returns null.
     */
    public NorsavioDoc getDocByNameAndType(String name, int type) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ensureDocDao();
        return norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.Name.eq(name))
                .where(NorsavioDocDao.Properties.Type.eq(type)).limit(1).unique();
    }

    /**
     * 根据文档的cloudId查询文档对象
     * @param cloudId
     * @return
     */
    public NorsavioDoc getDocByCloudId(long cloudId) {
        // cloudId is the key getOrCreateDoc looks up before inserting. Values of 0 or below return
        // null here, so they never match an existing doc.
        if (cloudId <= 0) {
            return null;
        }
        ensureDocDao();
        return norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.CloudId.eq(cloudId)).limit(1).unique();
    }

    /**
     * Hands an unowned doc, one with userId null or 0, to the current user and writes it back. A
     * doc already owned by anyone is returned unchanged, and so is any doc while no user is set.
     * For id 0 or below getDocById returns null without initialising the Dao, and the null check
     * keeps the update from running.
     */
    public NorsavioDoc assignDocToCurrentUser(long id) {
        NorsavioDoc doc = getDocById(id);
        if (doc != null && (doc.getUserId() == null || doc.getUserId() == 0)) {
            if (currentUserId > 0) {
                doc.setUserId(currentUserId);
                norsavioDocDao.update(doc);
            }
        }
        return doc;
    }

    /**
     * 获取所有已创建的所有文档
     * @return
     */
    public List<NorsavioDoc> listAllDocs() {
        // Sorted by newest update first. Example: with currentUserId 7, rows owned by 7, by 0 and
        // by nobody are returned and rows owned by 8 are not. With currentUserId 0, only the rows
        // with userId 0 or null come back.
        ensureDocDao();
        if (currentUserId > 0l) {
            return norsavioDocDao.queryBuilder().whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                    NorsavioDocDao.Properties.UserId.eq(currentUserId),
                    NorsavioDocDao.Properties.UserId.isNull()
            ).orderDesc(NorsavioDocDao.Properties.UpdateTime).list();
        } else {
            return norsavioDocDao.queryBuilder().whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                    NorsavioDocDao.Properties.UserId.isNull()
            ).orderDesc(NorsavioDocDao.Properties.UpdateTime).list();
        }
    }

    /**
     * 获取文件夹内的所有文档
     * @param folderId 文件夹id
     * @return
     */
    public List<NorsavioDoc> listDocsInFolder(long folderId, String keyWord, Boolean isStarred) {
        // Negative folder ids return null, not an empty list. This includes -1, which moveDoc
        // accepts as a target.
        if (folderId < 0) {
            return null;
        }
        ensureDocDao();

        // Eight query shapes come from three choices. A positive user id adds that user's rows to
        // the unowned ones. A non-null isStarred filters Status to that value. A non-empty keyWord
        // adds a substring match on Name. Each where call is ANDed, whereOr forms one OR group
        // over the owner, and results are newest update first.
        if (currentUserId > 0) {
            if (isStarred != null) {
                // keyWord is wrapped as %keyWord% for LIKE, so it matches anywhere in the name.
                // For example "plan" matches "Q3 plan notes". SQLite's LIKE ignores ASCII letter
                // case by default.
                if (!TextUtils.isEmpty(keyWord)) {
                    //有keyword
                    return norsavioDocDao.queryBuilder().where(
                            NorsavioDocDao.Properties.FolderId.eq(folderId)
                    ).where(
                            NorsavioDocDao.Properties.Status.eq(isStarred)
                    ).where(
                            NorsavioDocDao.Properties.Name.like("%"+keyWord+"%")
                    ).whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                            NorsavioDocDao.Properties.UserId.eq(currentUserId),
                            NorsavioDocDao.Properties.UserId.isNull()
                    ).orderDesc(
                            NorsavioDocDao.Properties.UpdateTime
                    ).list();
                }
                // isStarred is set and there is no keyword, so only the folder, status and owner
                // filters apply.
                return norsavioDocDao.queryBuilder().where(
                        NorsavioDocDao.Properties.FolderId.eq(folderId)
                ).where(
                        NorsavioDocDao.Properties.Status.eq(isStarred)
                ).whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                        NorsavioDocDao.Properties.UserId.eq(currentUserId),
                        NorsavioDocDao.Properties.UserId.isNull()
                ).orderDesc(
                        NorsavioDocDao.Properties.UpdateTime
                ).list();
            } else {
                if (!TextUtils.isEmpty(keyWord)) {
                    //有keyword
                    return norsavioDocDao.queryBuilder().where(
                            NorsavioDocDao.Properties.FolderId.eq(folderId)
                    ).where(
                            NorsavioDocDao.Properties.Name.like("%"+keyWord+"%")
                    ).whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                            NorsavioDocDao.Properties.UserId.eq(currentUserId),
                            NorsavioDocDao.Properties.UserId.isNull()
                    ).orderDesc(
                            NorsavioDocDao.Properties.UpdateTime
                    ).list();
                }
                return norsavioDocDao.queryBuilder().where(
                        NorsavioDocDao.Properties.FolderId.eq(folderId)
                ).whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                        NorsavioDocDao.Properties.UserId.eq(currentUserId),
                        NorsavioDocDao.Properties.UserId.isNull()
                ).orderDesc(
                        NorsavioDocDao.Properties.UpdateTime
                ).list();
            }
        } else {
            // No user is set, so the owner group shrinks to userId 0 or null. Rows that belong to
            // any user are hidden, even when they sit in this folder.
            if (isStarred != null) {
                if (!TextUtils.isEmpty(keyWord)) {
                    //有keyword
                    return norsavioDocDao.queryBuilder().where(
                            NorsavioDocDao.Properties.FolderId.eq(folderId)
                    ).where(
                            NorsavioDocDao.Properties.Status.eq(isStarred)
                    ).where(
                            NorsavioDocDao.Properties.Name.like("%"+keyWord+"%")
                    ).whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                            NorsavioDocDao.Properties.UserId.isNull()
                    ).orderDesc(
                            NorsavioDocDao.Properties.UpdateTime
                    ).list();
                }
                return norsavioDocDao.queryBuilder().where(
                        NorsavioDocDao.Properties.FolderId.eq(folderId)
                ).where(
                        NorsavioDocDao.Properties.Status.eq(isStarred)
                ).whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                        NorsavioDocDao.Properties.UserId.isNull()
                ).orderDesc(
                        NorsavioDocDao.Properties.UpdateTime
                ).list();
            } else {
                if (!TextUtils.isEmpty(keyWord)) {
                    //有keyword
                    return norsavioDocDao.queryBuilder().where(
                            NorsavioDocDao.Properties.FolderId.eq(folderId)
                    ).where(
                            NorsavioDocDao.Properties.Name.like("%"+keyWord+"%")
                    ).whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                            NorsavioDocDao.Properties.UserId.isNull()
                    ).orderDesc(
                            NorsavioDocDao.Properties.UpdateTime
                    ).list();
                }
                return norsavioDocDao.queryBuilder().where(
                        NorsavioDocDao.Properties.FolderId.eq(folderId)
                ).whereOr(NorsavioDocDao.Properties.UserId.eq(0),
                        NorsavioDocDao.Properties.UserId.isNull()
                ).orderDesc(
                        NorsavioDocDao.Properties.UpdateTime
                ).list();
            }
        }
    }

    /**
     * Doc Info
     */

    /**
     * 根据docId获取对应的云文档扩展信息
     * @param docId
     * @return
     */
    public NorsavioDocInfo getDocInfoByDocId(long docId) {
        // There is no docId guard and no ordering. insertDocWithInfo writes one info row per doc,
        // and if more exist, limit(1) picks whichever SQLite returns first.
        ensureDocInfoDao();
        return norsavioDocInfoDao.queryBuilder().where(NorsavioDocInfoDao.Properties.DocId.eq(docId)).limit(1).unique();
    }

    /**
     * Folder
     */

    /**
     * 根据文件夹的ID获取文件夹对象
     * @param id
     * @return
     */
    public NorsavioFolder getFolderById(long id) {
        // Only negative ids are rejected, so 0 is still queried. id 1 finds the root folder
        // created by ensureRootFolder.
        if (id < 0) {
            return null;
        }
        ensureFolderDao();
        return norsavioFolderDao.queryBuilder().where(NorsavioFolderDao.Properties.Id.eq(id)).limit(1).unique();
    }

    /**
     * 获取当前用户的所有文件夹
     * @return
     */
    public List<NorsavioFolder> listFolders() {
        // Without a signed-in user this returns null, not an empty list. Only folders whose userId
        // equals the current user are listed, so the root folder, which has no userId, is not in
        // the result.
        if (currentUserId <= 0) {
            return null;
        }
        ensureFolderDao();
        return norsavioFolderDao.queryBuilder().where(NorsavioFolderDao.Properties.UserId.eq(currentUserId)
        ).orderDesc(
                NorsavioFolderDao.Properties.UpdateTime
        ).list();
    }

    /**
     * 获取同步状态的所有文件夹
     * @return
     */
    public List<NorsavioFolder> listFoldersByCloudSync(boolean isSync) {
        // isSync true keeps folders that have a cloudId, and false keeps those without one.
        // getOrCreateFolder leaves cloudId null unless it is given a positive value.
        if (currentUserId <= 0) {
            return null;
        }
        ensureFolderDao();
        return norsavioFolderDao.queryBuilder().where(NorsavioFolderDao.Properties.UserId.eq(currentUserId))
                .where(
                        isSync ?
                                NorsavioFolderDao.Properties.CloudId.isNotNull() :
                                NorsavioFolderDao.Properties.CloudId.isNull()
                )
                .orderDesc(
                        NorsavioFolderDao.Properties.UpdateTime
                ).list();
    }

    /**
     * 获取文件夹名称相同的文件夹对象
     * @param folderName
     * @return
     */
    public NorsavioFolder getFolderByName(String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return null;
        }
        ensureFolderDao();
        // With no user, the name is matched across all folders, including other users' folders and
        // the root. With a user, only that user's folders are searched.
        if (currentUserId <= 0) {
            return norsavioFolderDao.queryBuilder().where(NorsavioFolderDao.Properties.Name.eq(folderName)).limit(1).unique();
        }
        return norsavioFolderDao.queryBuilder().where(NorsavioFolderDao.Properties.Name.eq(folderName))
                .where(NorsavioFolderDao.Properties.UserId.eq(currentUserId))
                .limit(1).unique();
    }

    /**
     * 根据文件夹的cloudId查询对象
     * @param cloudId
     * @return
     */
    public NorsavioFolder getFolderByCloudId(long cloudId) {
        // Only negative values are rejected. cloudId 1 can match the root folder, whose cloudId
        // ensureRootFolder sets to 1.
        if (cloudId < 0) {
            return null;
        }
        ensureFolderDao();
        return norsavioFolderDao.queryBuilder().where(NorsavioFolderDao.Properties.CloudId.eq(cloudId)).limit(1).unique();
    }

    /**
     * 根据文件夹名字以及用户id获取文件夹对象
     * @param userId
     * @param name
     * @return
     */
    public NorsavioFolder getFolderByNameAndUser(long userId, String name) {
        // Serves as the lookup in getOrCreateFolder. An empty name or a non-positive userId
        // returns null without initialising the folder Dao.
        if (TextUtils.isEmpty(name) || userId <= 0) {
            return null;
        }
        ensureFolderDao();
        return norsavioFolderDao.queryBuilder().where(NorsavioFolderDao.Properties.Name.eq(name))
                .where(
                        NorsavioFolderDao.Properties.UserId.eq(
                                userId
                        )
                )
                .limit(1).unique();
    }

    /**
     * 重命名当前用户的一个文件夹对象
     * @param folderId
     * @param newName
     * @return
     */
    public NorsavioFolder renameFolder(long folderId, String newName) {
        // folderId 1 is the root folder, so it and any lower id cannot be renamed, and an empty
        // name is rejected. updateTime is refreshed, which moves the folder up in listings ordered
        // by UpdateTime.
        if (TextUtils.isEmpty(newName) || folderId <= 1) {
            return null;
        }
        // getFolderById also initialises norsavioFolderDao, which the update below needs.
        NorsavioFolder folder = getFolderById(folderId);
        if (folder != null) {
            folder.setName(newName);
            folder.setUpdateTime(currentTimeSeconds());
            norsavioFolderDao.update(folder);
        }
        return folder;
    }

    /**
     * 修改文件夹的cloudId
     * @param folderId
     * @param cloudId
     * @return
     */
    public NorsavioFolder moveFolder(long folderId, long cloudId) {
        // Only cloudId and updateTime change, and the folder's name and owner stay as they are.
        // The root (id 1) and non-positive cloudIds are rejected. Afterwards
        // listFoldersByCloudSync(true) includes the folder.
        if (folderId <= 1 || cloudId <= 0) {
            return null;
        }
        NorsavioFolder folder = getFolderById(folderId);
        if (folder != null) {
            folder.setCloudId(cloudId);
            folder.setUpdateTime(currentTimeSeconds());
            norsavioFolderDao.update(folder);
        }
        return folder;
    }

    /**
     * 本地创建的根文件夹
     */
    public void ensureRootFolder() {
        // The lookup initialises norsavioFolderDao before the insert below. The root is given a fixed
        // id of 1 and cloudId 1 and no userId, so it counts as unowned. Other folder methods treat
        // id 1 as protected.
        Long rootId = 1L;
        // Only the id is checked, so any existing row with id 1 stops the insert, whatever its
        // name or cloudId.
        if (getFolderById(1L) == null) {
            NorsavioFolder folder = new NorsavioFolder();
            folder.setId(rootId);
            folder.setName("\u6839\u76ee\u5f55");
            folder.setCloudId(rootId);
            folder.setCreateTime(currentTimeSeconds());
            folder.setUpdateTime(currentTimeSeconds());
            // Because the id is already set, the insert writes id 1 instead of letting SQLite
            // assign one.
            norsavioFolderDao.insert(folder);
        }
    }

    /**
     * SearchHistory
     */
    private static final int MAX_HISTORY_COUNT = 15;

    /**
     * 保存搜索历史记录
     * @param keyWord
     * @param type
     * @return
     */
    public NorsavioSearch saveSearch(String keyWord, int type) {
        // A repeated keyword and type pair does not add a row. Its createTime is refreshed
        // instead, which moves it back to the top of trimSearchesByType. The lookup also
        // initialises norsavioSearchDao for the insert or update.
        if (TextUtils.isEmpty(keyWord)) {
            return null;
        }
        NorsavioSearch search = getSearchByKeyWordAndType(keyWord, type);
        if (search == null) {
            search = new NorsavioSearch();
            search.setCreateTime(currentTimeSeconds());
            search.setType(type);
            search.setKeyWord(keyWord);
            norsavioSearchDao.insert(search);
        } else {
            search.setCreateTime(currentTimeSeconds());
            norsavioSearchDao.update(search);
        }
        return search;
    }

    /**
     * 获取指定type最近的历史记录，并删除更早的记录
     * @param type
     * @return
     */
    public List<NorsavioSearch> trimSearchesByType(int type) {
        // Reads up to MAX_HISTORY_COUNT of the newest entries of this type, then deletes every
        // older entry of the type if the cap was reached. Example with the cap of 15 and 20 rows
        // timed 1 to 20: the list holds 20 down to 6, and rows with createTime below 6, times 1 to
        // 5, are removed. Rows that share the 15th entry's createTime are kept, so ties can leave
        // more than 15 rows. The returned list is what was read before the delete.
        ensureSearchDao();
        List<NorsavioSearch> list = norsavioSearchDao.queryBuilder()
                .where(NorsavioSearchDao.Properties.Type.eq(type))
                .orderDesc(NorsavioSearchDao.Properties.CreateTime)
                .limit(MAX_HISTORY_COUNT)
                .list();
        if (list !=null && list.size() >= MAX_HISTORY_COUNT) {
            // The two conditions passed to where are ANDed, so entries of other types are
            // untouched. The bulk delete bypasses the Dao's entity handling, so objects already
            // loaded for the deleted rows stay in this session's identity scope.
            norsavioSearchDao.queryBuilder().where(NorsavioSearchDao.Properties.CreateTime.lt(
                    list.get(MAX_HISTORY_COUNT -1).getCreateTime()
            ), NorsavioSearchDao.Properties.Type.eq(type)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
        return list;
    }

    /**
     * saveSearch uses this to find an existing entry. An empty keyword returns null before
     * ensureSearchDao runs.
     */
    public NorsavioSearch getSearchByKeyWordAndType(String keyword, int type) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        ensureSearchDao();
        return norsavioSearchDao.queryBuilder().where(
                NorsavioSearchDao.Properties.KeyWord.eq(keyword),
                NorsavioSearchDao.Properties.Type.eq(type)
        ).limit(1).unique();
    }

    /**
     * Deletes by SQL, and a non-positive id does nothing. An id that does not exist deletes
     * nothing and gives no sign of it.
     */
    public void deleteSearchById(long id) {
        if (id <= 0) {
            return;
        }
        ensureSearchDao();
        norsavioSearchDao.queryBuilder().where(NorsavioSearchDao.Properties.Id.eq(id)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除指定类型的所有搜索历史记录
     * @param type
     */
    public void deleteSearchesByType(int type) {
        // Removes the whole history of one type and leaves other types alone.
        ensureSearchDao();
        norsavioSearchDao.queryBuilder().where(NorsavioSearchDao.Properties.Type.eq(type)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * NorsavioUser
     */

    /**
     * 获取或创建一个应用内用户对象
     * @param unionID
     * @param nickName
     * @param avatar
     * @param gender
     * @return
     */
    public NorsavioUser getOrCreateUser(String unionID, String nickName, String avatar, int gender) {
        // An existing user is returned as stored. The nickName, avatar and gender passed in are
        // then ignored. getUserByUnionId initialises norsavioUserDao for the insert.
        if (TextUtils.isEmpty(unionID)) {
            return null;
        }
        NorsavioUser user = getUserByUnionId(unionID);
        if (user == null) {
            user = new NorsavioUser();
            user.setUnionID(unionID);
            user.setNickName(nickName);
            user.setAvatar(avatar);
            user.setGender(gender);
            // After the insert the entity holds its generated id, which switchCurrentUser later
            // stores as currentUserId when given this unionID.
            norsavioUserDao.insert(user);
        }
        return user;
    }

    /**
     * Exact unionID match. switchCurrentUser and getOrCreateUser both go through here.
     */
    public NorsavioUser getUserByUnionId(String unionId) {
        if (TextUtils.isEmpty(unionId)) {
            return null;
        }
        ensureUserDao();
        return norsavioUserDao.queryBuilder().where(NorsavioUserDao.Properties.UnionID.eq(unionId)).limit(1).unique();
    }

    public NorsavioUser getUserById(long id) {
        if (id <= 0) {
            return null;
        }
        ensureUserDao();
        return norsavioUserDao.queryBuilder().where(NorsavioUserDao.Properties.Id.eq(id)).limit(1).unique();
    }

    /**
     * LocalDoc
     */

    /**
     * 根据本地文档的ID查询文档对象
     * @param id
     * @return
     */
    public NorsavioLocalDoc getLocalDocById(long id) {
        if (id <= 0) {
            return null;
        }
        ensureLocalDocDao();
        return norsavioLocalDocDao.queryBuilder().where(NorsavioLocalDocDao.Properties.Id.eq(id)).limit(1).unique();
    }

    /**
     * 根据本地文档的Key查询文档对象
     * @param key
     * @return
     */
    public NorsavioLocalDoc getLocalDocByKey(String key) {
        // key is what getOrCreateLocalDoc looks up before inserting. Cloud docs use cloudId for
        // that instead.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ensureLocalDocDao();
        return norsavioLocalDocDao.queryBuilder().where(NorsavioLocalDocDao.Properties.Key.eq(key)).limit(1).unique();
    }

    public NorsavioLocalDoc getLocalDocByNameAndType(String name, int type) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ensureLocalDocDao();
        return norsavioLocalDocDao.queryBuilder().where(NorsavioLocalDocDao.Properties.Name.eq(name))
                .where(NorsavioLocalDocDao.Properties.Type.eq(type)).limit(1).unique();
    }

    /**
     * Same rule as assignDocToCurrentUser, with an explicit id guard before the lookup.
     */
    public NorsavioLocalDoc assignLocalDocToCurrentUser(long id) {
        if (id <= 0) {
            return null;
        }
        NorsavioLocalDoc doc = getLocalDocById(id);
        if (doc != null && (doc.getUserId() == null || doc.getUserId() == 0)) {
            if (currentUserId > 0) {
                doc.setUserId(currentUserId);
                norsavioLocalDocDao.update(doc);
            }
        }
        return doc;
    }

    /**
     * 获取文件夹内的所有文档
     * @param folderId 文件夹id
     * @return
     */
    public List<NorsavioLocalDoc> listLocalDocsInFolder(long folderId, String keyWord, Boolean isStarred) {
        // Same filter grid as listDocsInFolder, applied to local documents: user set or not,
        // isStarred null or not, keyWord empty or not.
        if (folderId < 0) {
            return null;
        }
        ensureLocalDocDao();

        if (currentUserId > 0) {
            if (isStarred != null) {
                if (!TextUtils.isEmpty(keyWord)) {
                    //有keyword
                    return norsavioLocalDocDao.queryBuilder().where(
                            NorsavioLocalDocDao.Properties.FolderId.eq(folderId)
                    ).where(
                            NorsavioLocalDocDao.Properties.Status.eq(isStarred)
                    ).where(
                            NorsavioLocalDocDao.Properties.Name.like("%"+keyWord+"%")
                    ).whereOr(NorsavioLocalDocDao.Properties.UserId.eq(0),
                            NorsavioLocalDocDao.Properties.UserId.eq(currentUserId),
                            NorsavioLocalDocDao.Properties.UserId.isNull()
                    ).orderDesc(
                            NorsavioLocalDocDao.Properties.UpdateTime
                    ).list();
                }
                return norsavioLocalDocDao.queryBuilder().where(
                        NorsavioLocalDocDao.Properties.FolderId.eq(folderId)
                ).where(
                        NorsavioLocalDocDao.Properties.Status.eq(isStarred)
                ).whereOr(NorsavioLocalDocDao.Properties.UserId.eq(0),
                        NorsavioLocalDocDao.Properties.UserId.eq(currentUserId),
                        NorsavioLocalDocDao.Properties.UserId.isNull()
                ).orderDesc(
                        NorsavioLocalDocDao.Properties.UpdateTime
                ).list();
            } else {
                if (!TextUtils.isEmpty(keyWord)) {
                    //有keyword
                    return norsavioLocalDocDao.queryBuilder().where(
                            NorsavioLocalDocDao.Properties.FolderId.eq(folderId)
                    ).where(
                            NorsavioLocalDocDao.Properties.Name.like("%"+keyWord+"%")
                    ).whereOr(NorsavioLocalDocDao.Properties.UserId.eq(0),
                            NorsavioLocalDocDao.Properties.UserId.eq(currentUserId),
                            NorsavioLocalDocDao.Properties.UserId.isNull()
                    ).orderDesc(
                            NorsavioLocalDocDao.Properties.UpdateTime
                    ).list();
                }
                return norsavioLocalDocDao.queryBuilder().where(
                        NorsavioLocalDocDao.Properties.FolderId.eq(folderId)
                ).whereOr(NorsavioLocalDocDao.Properties.UserId.eq(0),
                        NorsavioLocalDocDao.Properties.UserId.eq(currentUserId),
                        NorsavioLocalDocDao.Properties.UserId.isNull()
                ).orderDesc(
                        NorsavioLocalDocDao.Properties.UpdateTime
                ).list();
            }
        } else {
            if (isStarred != null) {
                if (!TextUtils.isEmpty(keyWord)) {
                    //有keyword
                    return norsavioLocalDocDao.queryBuilder().where(
                            NorsavioLocalDocDao.Properties.FolderId.eq(folderId)
                    ).where(
                            NorsavioLocalDocDao.Properties.Status.eq(isStarred)
                    ).where(
                            NorsavioLocalDocDao.Properties.Name.like("%"+keyWord+"%")
                    ).whereOr(NorsavioLocalDocDao.Properties.UserId.eq(0),
                            NorsavioLocalDocDao.Properties.UserId.isNull()
                    ).orderDesc(
                            NorsavioLocalDocDao.Properties.UpdateTime
                    ).list();
                }
                return norsavioLocalDocDao.queryBuilder().where(
                        NorsavioLocalDocDao.Properties.FolderId.eq(folderId)
                ).where(
                        NorsavioLocalDocDao.Properties.Status.eq(isStarred)
                ).whereOr(NorsavioLocalDocDao.Properties.UserId.eq(0),
                        NorsavioLocalDocDao.Properties.UserId.isNull()
                ).orderDesc(
                        NorsavioLocalDocDao.Properties.UpdateTime
                ).list();
            } else {
                if (!TextUtils.isEmpty(keyWord)) {
                    //有keyword
                    return norsavioLocalDocDao.queryBuilder().where(
                            NorsavioLocalDocDao.Properties.FolderId.eq(folderId)
                    ).where(
                            NorsavioLocalDocDao.Properties.Name.like("%"+keyWord+"%")
                    ).whereOr(NorsavioLocalDocDao.Properties.UserId.eq(0),
                            NorsavioLocalDocDao.Properties.UserId.isNull()
                    ).orderDesc(
                            NorsavioLocalDocDao.Properties.UpdateTime
                    ).list();
                }
                return norsavioLocalDocDao.queryBuilder().where(
                        NorsavioLocalDocDao.Properties.FolderId.eq(folderId)
                ).whereOr(NorsavioLocalDocDao.Properties.UserId.eq(0),
                        NorsavioLocalDocDao.Properties.UserId.isNull()
                ).orderDesc(
                        NorsavioLocalDocDao.Properties.UpdateTime
                ).list();
            }
        }
    }

    /**
     * Unlike getDocInfoByDocId, non-positive ids return null here before the Dao is initialised.
     * The updateLocalDocInfo methods check docId the same way before calling.
     */
    public NorsavioLocalDocInfo getLocalDocInfoByDocId(long docId) {
        if (docId <= 0) {
            return null;
        }
        ensureLocalDocInfoDao();
        return norsavioLocalDocInfoDao.queryBuilder().where(NorsavioLocalDocInfoDao.Properties.DocId.eq(docId)).limit(1).unique();
    }

    /**
     * Doc History
     */

    /**
     * 查询某个云文档的历史记录
     * @param docId
     * @param currentPage
     * @param perCount
     */
    public List<NorsavioHistoryDoc> listHistoryDocs(long docId, int currentPage, int perCount) {
        // Results are newest first. currentPage counts from 0, so page n starts at row n * perCount,
        // and perCount is the row limit.
        if (docId <= 0 || currentPage < 0 || perCount <= 0) {
            return null;
        }
        ensureHistoryDao();
        // Example: currentPage 2 with perCount 10 skips 20 rows and returns rows 21 to 30 in
        // newest-first order. currentPage * perCount is computed in int.
        return norsavioHistoryDocDao.queryBuilder()
                .where(NorsavioHistoryDocDao.Properties.DocId.eq(docId))
                .orderDesc(NorsavioHistoryDocDao.Properties.CreateTime)
                .offset(currentPage * perCount)
                .limit(perCount)
                .list();
    }

    /**
     * 查询云文档的历史记录
     * @param docId
     * @param position
     * @return
     */
    public NorsavioHistoryDoc getHistoryDocByDocAndPosition(long docId, long position) {
        // A position or docId of 0 or below returns null without a query. getOrCreateHistoryDoc
        // then treats that as not found.
        if (docId <= 0 || position <= 0) {
            return null;
        }
        ensureHistoryDao();
        return norsavioHistoryDocDao.queryBuilder()
                .where(NorsavioHistoryDocDao.Properties.DocId.eq(docId))
                .where(NorsavioHistoryDocDao.Properties.Position.eq(position))
                .limit(1).unique();
    }

    /**
     * 获取某个时间点及之前最近的带mkey的历史记录
     * @param docId
     * @param timestamp
     * @return
     */
    public NorsavioHistoryDoc getHistoryDocBefore(long docId, long timestamp) {
        if (docId <= 0 || timestamp <= 0) {
            return null;
        }
        ensureHistoryDao();
        // Returns the newest row of the doc created at or before timestamp that has a non-empty
        // mkey. Example: rows at 100 with mkey "a", at 200 with mkey null and at 300 with mkey
        // "b". Timestamp 250 gives the row at 100, because 200 has no mkey and 300 is later.
        return norsavioHistoryDocDao.queryBuilder()
                .where(
                        NorsavioHistoryDocDao.Properties.DocId.eq(docId),
                        NorsavioHistoryDocDao.Properties.CreateTime.le(timestamp),
                        NorsavioHistoryDocDao.Properties.Mkey.isNotNull(),
                        NorsavioHistoryDocDao.Properties.Mkey.notEq("")
                )
                .orderDesc(NorsavioHistoryDocDao.Properties.CreateTime)
                .limit(1)
                .unique();
    }

    /**
     * 根据ID获取历史记录
     * @param id
     * @return
     */
    public NorsavioHistoryDoc getHistoryDocById(long id) {
        if (id <= 0) {
            return null;
        }
        ensureHistoryDao();
        return norsavioHistoryDocDao.queryBuilder()
                .where(
                        NorsavioHistoryDocDao.Properties.Id.eq(id)
                )
                .limit(1).unique();
    }

    /**
     * 修改云文档历史记录的mkey
     * @param id
     * @param mkey
     * @return
     */
    public NorsavioHistoryDoc updateHistoryDocMkey(long id, String mkey) {
        // mkey is stored as given, so null or empty clears it, and that row then stops matching
        // getHistoryDocBefore.
        if (id <= 0) {
            return null;
        }
        NorsavioHistoryDoc historyDoc = getHistoryDocById(id);
        if (historyDoc != null) {
            historyDoc.setMkey(mkey);
            norsavioHistoryDocDao.update(historyDoc);
        }
        return historyDoc;
    }

    /**
     * 获取或创建云文档的历史记录
     * @param keyString
     * @param mkeyString
     * @param position
     * @param type
     * @param createTime
     * @param docId
     * @return
     */
    public NorsavioHistoryDoc getOrCreateHistoryDoc(String keyString, String mkeyString, long position, int type, long createTime, long docId) {
        // Initialised here because getHistoryDocByDocAndPosition returns early, before its own
        // ensureHistoryDao, when docId or position is 0 or less.
        ensureHistoryDao();
        // Lookup is by docId and position only, and an existing row is returned as stored with the
        // other arguments ignored. When docId or position is 0 or below the lookup returns null,
        // so each such call inserts a new row.
        NorsavioHistoryDoc historyDoc = getHistoryDocByDocAndPosition(docId, position);
        if (historyDoc == null) {
            historyDoc = new NorsavioHistoryDoc();
            historyDoc.setKey(keyString);
            historyDoc.setMkey(mkeyString);
            historyDoc.setPosition(position);
            historyDoc.setType(type);
            historyDoc.setDocId(docId);
            historyDoc.setCreateTime(createTime);
            norsavioHistoryDocDao.insert(historyDoc);
        }
        return historyDoc;
    }

    /**
     * LocalHistoryDoc
     */

    /**
     * 添加本地文档的历史记录
     * @param keyString
     * @param mkeyString
     * @param createTime
     * @param docId
     * @return
     */
    public NorsavioLocalHistoryDoc addLocalHistoryDoc(String keyString, String mkeyString, long createTime, long docId) {
        // There are no duplicate or argument checks, so every call inserts a new row. Calling it
        // twice with the same values gives two history entries.
        ensureLocalHistoryDao();
        NorsavioLocalHistoryDoc historyDoc = new NorsavioLocalHistoryDoc();
        historyDoc.setKey(keyString);
        historyDoc.setMkey(mkeyString);
        historyDoc.setDocId(docId);
        historyDoc.setCreateTime(createTime);

        norsavioLocalHistoryDocDao.insert(historyDoc);

        return historyDoc;
    }

    /**
     * 查询某个本地文档的历史记录
     * @param docId
     * @return
     */
    public List<NorsavioLocalHistoryDoc> listLocalHistoryDocs (long docId) {
        // Returns every row for the doc, newest first, with no paging, unlike listHistoryDocs.
        if (docId <= 0) {
            return null;
        }
        ensureLocalHistoryDao();
        return norsavioLocalHistoryDocDao.queryBuilder()
                .where(NorsavioLocalHistoryDocDao.Properties.DocId.eq(docId))
                .orderDesc(NorsavioLocalHistoryDocDao.Properties.CreateTime)
                .list();
    }

    /**
     * 重命名本地文档对象
     * @param docId
     * @param newName
     * @return
     */
    public NorsavioLocalDoc renameLocalDoc(long docId, String newName) {
        // docId needs no guard here, because getLocalDocById returns null for ids of 0 or less,
        // which skips the update.
        if (TextUtils.isEmpty(newName)) {
            return null;
        }
        NorsavioLocalDoc doc = getLocalDocById(docId);
        if (doc != null) {
            doc.setName(newName);
            doc.setUpdateTime(currentTimeSeconds());
            // Hands the doc to the current user if it is unowned. The same block appears in each
            // NorsavioDoc and NorsavioLocalDoc updater below.
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioLocalDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改本地文档的备注
     * @param docId
     * @param memo
     * @return
     */
    public NorsavioLocalDocInfo updateLocalDocInfoString(long docId, String memo) {
        if (docId <= 0) {
            return null;
        }
        // The lookup also initialises norsavioLocalDocInfoDao, which the update needs. A null memo
        // clears the stored one.
        NorsavioLocalDocInfo docInfo = getLocalDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setMemo(memo);
            norsavioLocalDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改本地文档的标记
     * @param docId
     * @param flag
     * @return
     */
    public NorsavioLocalDoc updateLocalDocStatus(long docId, Boolean flag) {
        if (docId <= 0) {
            return null;
        }
        // Sets the Flag field, not Status, and leaves updateTime alone, so the doc keeps its place
        // in the UpdateTime-ordered listings.
        NorsavioLocalDoc doc = getLocalDocById(docId);
        if (doc != null) {
            doc.setFlag(flag);
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioLocalDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改本地文档的同步时间
     * @param docId
     * @param syncTime
     * @return
     */
    public NorsavioLocalDoc updateLocalDocLong(long docId, long syncTime) {
        if (docId <= 0) {
            return null;
        }
        // Only syncTime and possibly the owner change. updateTime is not refreshed.
        NorsavioLocalDoc doc = getLocalDocById(docId);
        if (doc != null) {
            doc.setSyncTime(syncTime);
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioLocalDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改本地文档的收藏状态
     * @param docId
     * @param starred
     * @return
     */
    public NorsavioLocalDoc updateLocalDocFlag(long docId, Boolean starred) {
        if (docId <= 0) {
            return null;
        }
        // Writes Status, the field that the isStarred argument of listLocalDocsInFolder filters
        // on. It also refreshes updateTime, so the doc moves to the top of those newest-first
        // listings.
        NorsavioLocalDoc doc = getLocalDocById(docId);
        if (doc != null) {
            doc.setStatus(starred);
            doc.setUpdateTime(currentTimeSeconds());
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioLocalDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 重命名文档对象
     * @param docId
     * @param newName
     * @return
     */
    public NorsavioDoc renameDoc(long docId, String newName) {
        if (TextUtils.isEmpty(newName)) {
            return null;
        }
        // getDocById initialises the Dao and returns null for ids of 0 or less, which skips the
        // update.
        NorsavioDoc doc = getDocById(docId);
        if (doc != null) {
            doc.setName(newName);
            doc.setUpdateTime(currentTimeSeconds());
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档扩展信息中的字符串数据
     * @param docId
     * @param identifier
     * @return
     */
    public NorsavioDocInfo updateDocInfoString(long docId, String identifier) {
        // No docId guard here. getDocInfoByDocId runs the query anyway and returns null when no
        // info row exists. The same holds for the other NorsavioDocInfo updaters.
        NorsavioDocInfo docInfo = getDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setIdentifier(identifier);
            norsavioDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改文档扩展信息中的长整型数据
     * @param docId
     * @param version
     * @return
     */
    public NorsavioDocInfo updateDocInfoLong(long docId, long version) {
        NorsavioDocInfo docInfo = getDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setVersion(version);
            norsavioDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改文档扩展信息中的Long类型数据
     * @param docId
     * @param progress
     * @return
     */
    public NorsavioDocInfo updateDocInfoProgress(long docId, Long progress) {
        NorsavioDocInfo docInfo = getDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setProgress(progress);
            norsavioDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改本地文档扩展信息中的字符串数据
     * @param docId
     * @param title
     * @param creator
     * @param keyword
     * @param subject
     * @param author
     * @return
     */
    public NorsavioLocalDocInfo updateLocalDocInfoFields(long docId, String title, String creator, String keyword, String subject, String author) {
        if (docId <= 0) {
            return null;
        }
        // All five text fields are overwritten together. Passing null for one clears it instead of
        // keeping the old value.
        NorsavioLocalDocInfo docInfo = getLocalDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setTitle(title);
            docInfo.setCreator(creator);
            docInfo.setKeyword(keyword);
            docInfo.setSubject(subject);
            docInfo.setAuthor(author);
            norsavioLocalDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改文档的扩展信息的Long类型
     * @param docId
     * @param mark
     * @return
     */
    public NorsavioDocInfo updateDocInfoMark(long docId, long mark) {
        NorsavioDocInfo docInfo = getDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setMark(mark);
            norsavioDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改文档的扩展信息的Integer类型
     * @param docId
     * @param tag
     * @return
     */
    public NorsavioDocInfo updateDocInfoInteger(long docId, Integer tag) {
        NorsavioDocInfo docInfo = getDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setTag(tag);
            norsavioDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改本地文档扩展信息的字符串数据
     * @param docId
     * @param identifier
     * @return
     */
    public NorsavioLocalDocInfo updateLocalDocInfoText(long docId, String identifier) {
        if (docId <= 0) {
            return null;
        }
        NorsavioLocalDocInfo docInfo = getLocalDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setIdentifier(identifier);
            norsavioLocalDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改本地文档扩展信息的Integer类型
     * @param docId
     * @param tag
     * @return
     */
    public NorsavioLocalDocInfo updateLocalDocInfoInteger(long docId, Integer tag) {
        if (docId <= 0) {
            return null;
        }
        NorsavioLocalDocInfo docInfo = getLocalDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setTag(tag);
            norsavioLocalDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改本地文档扩展信息的Long类型
     * @param docId
     * @param progress
     * @return
     */
    public NorsavioLocalDocInfo updateLocalDocInfoLong(long docId, Long progress) {
        if (docId <= 0) {
            return null;
        }
        NorsavioLocalDocInfo docInfo = getLocalDocInfoByDocId(docId);
        if (docInfo != null) {
            docInfo.setProgress(progress);
            norsavioLocalDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 删除文档
     * @param docId
     * @return
     */
    public Boolean deleteDoc(long docId) {
        // Only the NorsavioDoc row is deleted here. Info and history rows that carry its id are not
        // touched.
        if (docId <= 0) {
            return false;
        }
        // The lookup initialises norsavioDocDao and decides the result: false when no row had this
        // id.
        NorsavioDoc doc = getDocById(docId);
        if (doc != null) {
            norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.Id.eq(docId)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        }
        return false;
    }

    /**
     * 删除不含任何文档的文件夹
     * @param folderId
     * @return
     */
    public Boolean deleteFolderIfEmpty(long folderId) {
        // The root (id 1) and lower ids are never deleted.
        if (folderId <= 1) {
            return false;
        }
        NorsavioFolder folder = getFolderById(folderId);
        if (folder != null) {
            // Emptiness is judged through the two listing helpers, so only docs visible under the
            // current currentUserId are counted. Docs in this folder owned by another user do not
            // stop the delete. With no keyword or star filter, the calls return all the visible
            // contents.
            List<NorsavioDoc> docList = listDocsInFolder(folderId, null, null);
            List<NorsavioLocalDoc> localDocList = listLocalDocsInFolder(folderId, null, null);
            if ((docList == null || docList.size() == 0) && (localDocList == null || localDocList.size() == 0)) {
                // getFolderById has already initialised the folder Dao used here.
                norsavioFolderDao.queryBuilder().where(NorsavioFolderDao.Properties.Id.eq(folderId)).buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                return true;
            }
        }
        return false;
    }

    /**
     * 删除本地文档
     * @param docId
     * @return
     */
    public Boolean deleteLocalDoc(long docId) {
        if (docId <= 0) {
            return false;
        }
        // Only the NorsavioLocalDoc row is removed. Its NorsavioLocalDocInfo and local history
        // rows stay.
        NorsavioLocalDoc doc = getLocalDocById(docId);
        if (doc != null) {
            norsavioLocalDocDao.queryBuilder().where(NorsavioLocalDocDao.Properties.Id.eq(docId)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        }
        return false;
    }

    /**
     * Unix time in whole seconds, truncated, so 12345 ms becomes 12. Every createTime and
     * updateTime that this class fills in itself uses this unit.
     */
    public final long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 修改文档的同步时间
     * @param docId
     * @param syncTime
     * @return
     */
    public NorsavioDoc updateDocFolder(long docId, long syncTime) {
        // Writes syncTime only, plus the owner claim below. folderId and updateTime are not
        // changed.
        NorsavioDoc doc = getDocById(docId);
        if (doc != null) {
            doc.setSyncTime(syncTime);
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档的大小和页数
     * @param docId
     * @param size
     * @param pages
     * @return
     */
    public NorsavioDoc updateDocSizeAndPages(long docId, long size, long pages) {
        // size and pages are overwritten without range checks, and updateTime is not refreshed.
        NorsavioDoc doc = getDocById(docId);
        if (doc != null) {
            doc.setSize(size);
            doc.setPages(pages);
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档的状态
     * @param docId
     * @param isStarred
     * @return
     */
    public NorsavioDoc updateDocStatus(long docId, Boolean isStarred) {
        // Status is the field that the isStarred filter of listDocsInFolder reads. updateTime is
        // refreshed, so the doc rises to the top of the listings.
        NorsavioDoc doc = getDocById(docId);
        if (doc != null) {
            doc.setStatus(isStarred);
            doc.setUpdateTime(currentTimeSeconds());
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档的标记
     * @param docId
     * @param isFlag
     * @return
     */
    public NorsavioDoc updateDocFlag(long docId, Boolean isFlag) {
        // Flag changes without an updateTime refresh.
        NorsavioDoc doc = getDocById(docId);
        if (doc != null) {
            doc.setFlag(isFlag);
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档的cloudId
     * @param docId
     * @param cloudId
     * @return
     */
    public NorsavioDoc updateDocValue(long docId, long cloudId) {
        // cloudId 0 is allowed here, though getDocByCloudId never finds it. A positive cloudId
        // makes later getOrCreateDoc calls with that value return this row instead of inserting a
        // new one.
        if (cloudId < 0) {
            return null;
        }
        NorsavioDoc doc = getDocById(docId);
        if (doc != null) {
            doc.setCloudId(cloudId);
            doc.setUpdateTime(currentTimeSeconds());
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改本地文档的mkey
     * @param docId
     * @param mkey
     * @return
     */
    public NorsavioLocalDoc updateLocalDocMkey(long docId, String mkey) {
        if (TextUtils.isEmpty(mkey) || docId <= 0) {
            return null;
        }
        NorsavioLocalDoc doc = getLocalDocById(docId);
        if (doc != null) {
            doc.setMkey(mkey);
            doc.setUpdateTime(currentTimeSeconds());
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioLocalDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档的mkey和版本
     * @param docId
     * @param mkey
     * @param version
     * @return
     */
    public NorsavioDoc updateDocNameAndType(Long docId, String mkey, int version) {
        // docId is a boxed Long that is unboxed for getDocById, so a null docId throws
        // NullPointerException. An empty mkey or a negative version returns null before any
        // lookup. The method writes mkey, version and updateTime.
        if (TextUtils.isEmpty(mkey) || version < 0) {
            return null;
        }
        NorsavioDoc doc = getDocById(docId);
        if (doc != null) {
            doc.setMkey(mkey);
            doc.setVersion(version);
            doc.setUpdateTime(currentTimeSeconds());
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    //云文档，cloudId已存在时返回已有对象
    public NorsavioDoc addDoc(
            String docKey,
            String name,
            int type,
            String mkey,
            long size,
            long pages,
            int version,
            long syncTime,
            long folderId,
            long cloudId,
            long createTime,
            long updateTime
    ) {
        // Delegates with no identifier, tag or mark, so the info row created for a new doc holds
        // nulls there.
        return getOrCreateDoc(
                docKey, name, type, mkey, size, pages, version, syncTime, folderId,
                cloudId, createTime, updateTime,
                null, null, null
        );
    }

    //云文档
    public NorsavioDoc getOrCreateDoc(
            String docKey,
            String name,
            int type,
            String mkey,
            long size,
            long pages,
            int version,
            long syncTime,
            long folderId,
            long cloudId,
            long createTime,
            long updateTime,
            String identifier,
            Integer tag,
            Long mark
    ) {
        // Rejects an empty key or name, a negative folder id or time, and any cloudId below 1,
        // because cloudId is the lookup key.
        if (TextUtils.isEmpty(docKey) || TextUtils.isEmpty(name) ||
                folderId < 0 || cloudId < 1 ||
                createTime < 0 || updateTime < 0) {
            return null;
        }
        // An existing doc with this cloudId is returned as stored, and none of the other arguments
        // are written to it.
        NorsavioDoc doc = getDocByCloudId(cloudId);
        if (doc != null) {
            return doc;
        }
        // New cloud docs are inserted with status true, while the addDocWithIdReturnId path
        // inserts status false. Status is what isStarred filters on in listDocsInFolder.
        doc = insertDocWithInfo(
                docKey, name, type, mkey, size, pages, version, syncTime, folderId,
                cloudId, createTime, updateTime, true, identifier, tag, mark
        );
        return doc;
    }

    public long addDocReturnId(String docKey, String name, int type, long folderId) {
        // Shortcut with syncTime 0 and no tag or mark.
        return addDocWithIdReturnId(docKey, name, type, 0, folderId, null, null);
    }

    public long addDocWithIdReturnId(String docKey, String name, int type,
                                     long syncTime, long folderId, Integer tag, Long mark) {
        // There are no argument or duplicate checks, so each call inserts a new row. The row has
        // null mkey and cloudId, zero size, pages and version, status false, and both times set to
        // now.
        NorsavioDoc doc = insertDocWithInfo(
                docKey, name, type, null, 0, 0, 0,
                syncTime, folderId, null, currentTimeSeconds(), currentTimeSeconds(), false,
                null, tag, mark
        );
        // The insert fills the generated id into the entity, and that id is returned.
        return doc != null ? doc.getId() : -1;
    }

    /**
     * Writes a NorsavioDoc row, then its single NorsavioDocInfo row. The owner comes from currentUserId
     * at insert time.
     */
    public NorsavioDoc insertDocWithInfo(
            String docKey, String name, int type, String mkey,
            long size, long pages, int version,
            long syncTime, long folderId, Long cloudId,
            long createTime, long updateTime, boolean status,
            String identifier, Integer tag, Long mark
    ){
        ensureDocDao();
        NorsavioDoc doc = new NorsavioDoc();
        doc.setKey(docKey);
        doc.setName(name);
        doc.setType(type);
        doc.setStatus(status);
        doc.setMkey(mkey);
        doc.setSize(size);
        doc.setPages(pages);
        doc.setVersion(version);
        doc.setSyncTime(syncTime);
        doc.setFolderId(folderId);
        //负数的用户ID按0保存
        doc.setUserId(currentUserId < 0 ? 0 : currentUserId);
        // cloudId can be null here, as it is on the addDocWithIdReturnId path.
        doc.setCloudId(cloudId);
        doc.setCreateTime(createTime);
        doc.setUpdateTime(updateTime);
        norsavioDocDao.insert(doc);

        // getId() is the Long set by the insert. The info row's docId is this new id, and
        // insertDocInfo repeats the positive-id check.
        if (doc.getId() > 0) {
            insertDocInfo(doc.getId(), tag, mark, identifier);
        }

        return doc;
    }

    /**
     * 添加一个新的DocInfo项
     * @param docId 文档的ID
     * @param tag
     * @param mark
     * @param identifier
     * @return
     */
    public NorsavioDocInfo insertDocInfo(long docId, Integer tag,
                                               Long mark, String identifier) {
        if (docId <= 0) {
            return null;
        }
        ensureDocInfoDao();
        // version starts at 0 and progress is left unset. A second call for the same docId adds
        // another info row rather than replacing the first.
        NorsavioDocInfo docInfo = new NorsavioDocInfo();
        docInfo.setDocId(docId);
        docInfo.setTag(tag);
        docInfo.setMark(mark);
        docInfo.setIdentifier(identifier);
        docInfo.setVersion(0L);
        norsavioDocInfoDao.insert(docInfo);

        return docInfo;
    }

    //移动文档
    public NorsavioDoc moveDoc(long docId, long folderId) {
        // Allowed targets are -1 and 0, stored without a folder lookup, and any positive id that
        // names an existing folder. Anything below -1 returns null.
        if (folderId < -1) {
            return null;
        }
        NorsavioDoc doc = getDocById(docId);
        NorsavioFolder folder = null;
        if (folderId > 0) {
            folder = getFolderById(folderId);
        }

        // When the target is refused, for example folderId 7 with no folder 7, the doc is still
        // returned, unchanged. A non-null result therefore does not mean the move happened, while
        // a null result means no doc had that id.
        if (doc != null && (folder != null ||
                folderId == 0 ||
                folderId == -1)) {
            doc.setFolderId(folderId);
            doc.setUpdateTime(currentTimeSeconds());
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioDocDao.update(doc);
        }

        return doc;
    }

    public NorsavioFolder getOrCreateFolderForCurrentUser(String name, Long cloudId, long updateTime) {
        // Returns null while no user is set, because getOrCreateFolder rejects userId 0.
        return getOrCreateFolder(name, currentUserId, cloudId, updateTime);
    }

    //云文件夹
    public NorsavioFolder getOrCreateFolder(String name, long userId, Long cloudId, long updateTime) {
        if (userId <= 0) {
            return null;
        }
        // Lookup is by name and owner. An existing folder is returned without updating its cloudId
        // or times.
        NorsavioFolder folder = getFolderByNameAndUser(userId, name);
        if (folder == null) {
            folder = new NorsavioFolder();
            folder.setName(name);
            folder.setUserId(userId);
            // A null or non-positive cloudId leaves the column null, so the folder counts as
            // unsynced in listFoldersByCloudSync.
            if (cloudId != null && cloudId > 0) {
                folder.setCloudId(cloudId);
            }
            // Both times are taken from updateTime, and the current clock is not used.
            folder.setCreateTime(updateTime);
            folder.setUpdateTime(updateTime);
            norsavioFolderDao.insert(folder);
        }
        return folder;
    }

    public NorsavioFolder getOrCreateFolderByName(String folderName) {
        // A signed-in user is required, so getFolderByName always takes its user-filtered branch
        // here, and a new folder is owned by that user.
        if (TextUtils.isEmpty(folderName) || currentUserId <= 0) {
            return null;
        }
        NorsavioFolder folder = getFolderByName(folderName);
        if (folder == null) {
            folder = new NorsavioFolder();
            folder.setName(folderName);
            folder.setUserId(currentUserId);
            folder.setCreateTime(currentTimeSeconds());
            folder.setUpdateTime(currentTimeSeconds());
            norsavioFolderDao.insert(folder);
        }
        return folder;
    }

    /**
     * 添加一个本地文档
     * @param key
     * @param name
     * @param type
     * @param status
     * @param mkey
     * @param syncTime
     * @param folderId
     * @param createTime
     * @param updateTime
     * @return
     */
    public NorsavioLocalDoc addLocalDoc(String key, String name, int type, boolean status, String mkey, long syncTime, long folderId, long createTime, long updateTime) {
        // userId null means the owner comes from currentUserId at insert time, and cloudFlag true
        // is stored in the info row.
        return addLocalDocWithInfo(
                key, name, type, status, mkey, syncTime, folderId, createTime, updateTime,
                null, true
        );
    }

    /**
     * 添加一个本地文档，可指定所属用户
     * @param key
     * @param name
     * @param type
     * @param status
     * @param mkey
     * @param syncTime
     * @param folderId
     * @param createTime
     * @param updateTime
     * @param userId
     * @param cloudFlag
     * @return
     */
    public NorsavioLocalDoc addLocalDocWithInfo(String key, String name, int type, boolean status,
                                                String mkey, long syncTime, long folderId, long createTime,
                                                long updateTime, Long userId, boolean cloudFlag) {
        // identifier, tag and all the text info fields are passed as null.
        return getOrCreateLocalDoc(
                key, name, type, status, mkey, syncTime, folderId, createTime, updateTime,
                null, null, userId, cloudFlag, null, null,
                null, null, null, null
        );
    }

    //本地文档
    public NorsavioLocalDoc getOrCreateLocalDoc(
            String key,
            String name,
            int type,
            boolean status,
            String mkey,
            long syncTime,
            long folderId,
            long createTime,
            long updateTime,
            String identifier,
            Integer tag,
            Long userId,
            boolean cloudFlag,
            String title,
            String creator,
            String keyword,
            String subject,
            String author,
            String memo
    ) {
        // Unlike getOrCreateDoc there is no cloudId. key is the lookup key and must be non-empty.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name) ||
                folderId < 0 || createTime < 0 || updateTime < 0) {
            return null;
        }
        // An existing doc with this key is returned as stored, and the other arguments, userId
        // included, are ignored.
        NorsavioLocalDoc doc = getLocalDocByKey(key);
        if (doc != null) {
            return doc;
        }
        doc = insertLocalDoc(
                key, name, type, mkey, syncTime, folderId,
                createTime, updateTime, status, identifier, tag,
                userId, cloudFlag, title, creator,
                keyword, subject, author, memo
        );
        return doc;
    }

    public long addLocalDocId(String key, String name, int type, long folderId) {
        return addLocalDocIdWithFlag(key, name, type, folderId, true);
    }

    public long addLocalDocIdWithFlag(String key, String name, int type, long folderId, boolean cloudFlag) {
        // Passes syncTime 0 and no tag.
        return insertLocalDocId(key, name, type, 0, folderId, null, cloudFlag);
    }

    public long insertLocalDocId(
            String key, String name, int type,
            long syncTime, long folderId, Integer tag,
            boolean cloudFlag
    ) {
        // Inserts without checking the key for an existing row. The new row has status false, null
        // mkey, both times set to now, and its owner taken from currentUserId.
        NorsavioLocalDoc doc = insertLocalDoc(
                key, name, type, null, syncTime, folderId,
                currentTimeSeconds(), currentTimeSeconds(), false, null, tag,
                null, cloudFlag, null, null,
                null, null, null, null
        );
        return doc != null ? doc.getId() : -1;
    }

    public NorsavioLocalDoc insertLocalDoc(
            String key, String name, int type, String mkey, long syncTime,
            long folderId, long createTime, long updateTime, boolean status, String identifier,
            Integer tag, Long userId, boolean cloudFlag, String title, String creator,
            String keyword, String subject, String author, String memo
    ) {
        ensureLocalDocDao();
        NorsavioLocalDoc doc = new NorsavioLocalDoc();
        doc.setKey(key);
        doc.setName(name);
        doc.setType(type);
        doc.setStatus(status);
        doc.setMkey(mkey);
        doc.setSyncTime(syncTime);
        doc.setFolderId(folderId);
        // An explicit userId takes priority, with negative values stored as 0. Otherwise
        // currentUserId is used. Examples: userId -5 gives 0, and userId null with currentUserId
        // 12 gives 12.
        if (userId != null) {
            doc.setUserId(userId >= 0 ? userId : 0L);
        } else {
            doc.setUserId(currentUserId < 0 ? 0 : currentUserId);
        }
        doc.setCreateTime(createTime);
        doc.setUpdateTime(updateTime);
        norsavioLocalDocDao.insert(doc);

        // The info row, which holds cloudFlag and the text metadata, is added only when the insert
        // produced a positive id.
        if (doc.getId() > 0) {
            insertLocalDocInfo(
                    doc.getId(), tag, identifier, cloudFlag,
                    title, creator, keyword, subject, author, memo
            );
        }

        return doc;
    }

    public NorsavioLocalDocInfo insertLocalDocInfo(
            long docId, Integer tag, String identifier, boolean cloudFlag,
            String title, String creator, String keyword, String subject,
            String author, String memo
    ) {
        if (docId <= 0) {
            return null;
        }

        // A second call for the same docId adds another info row, and getLocalDocInfoByDocId then
        // picks one of them with limit(1).
        ensureLocalDocInfoDao();
        NorsavioLocalDocInfo docInfo = new NorsavioLocalDocInfo();
        docInfo.setDocId(docId);
        docInfo.setTag(tag);
        docInfo.setIdentifier(identifier);
        docInfo.setCloudFlag(cloudFlag);
        docInfo.setTitle(title);
        docInfo.setCreator(creator);
        docInfo.setKeyword(keyword);
        docInfo.setSubject(subject);
        docInfo.setAuthor(author);
        docInfo.setMemo(memo);
        norsavioLocalDocInfoDao.insert(docInfo);

        return docInfo;
    }

    public NorsavioLocalDoc moveLocalDoc(long docId, long folderId) {
        // Same target rules as moveDoc. Folder ids are looked up in the same NorsavioFolder table
        // used for cloud docs.
        if (folderId < -1 || docId <= 0) {
            return null;
        }
        NorsavioLocalDoc doc = getLocalDocById(docId);
        NorsavioFolder folder = null;
        if (folderId > 0) {
            folder = getFolderById(folderId);
        }

        if (doc != null && (folder != null ||
                folderId == 0 ||
                folderId == -1)) {
            doc.setFolderId(folderId);
            doc.setUpdateTime(currentTimeSeconds());
            if (currentUserId > 0 &&
                    (doc.getUserId() == null || doc.getUserId() == 0)
            ) {
                doc.setUserId(currentUserId);
            }
            norsavioLocalDocDao.update(doc);
        }

        return doc;
    }
}
