/*
 * Copies users, folders and documents out of the SQLite database named by DB_NAME into the app's
 * own store, which it reaches through the library class cc.norsavio.dblib.dao.DaoManager. It also
 * copies each document's files from the assets/doc tree under the app's files directory into the
 * paths that DocUtils gives for the new documents. startSyncThread first checks that the source
 * database has its tables. It then runs loadUsers, syncFolders and uploadUnsyncedDocs in that
 * order on a background thread, and the three passes share the userIdCache map from unionID to new
 * user id. Rows already handled are marked in the source database through cloudId or syncStatus,
 * so the listing and counting queries skip them. restoreDocFile and loadLocalDoc redo the file
 * copy for a single document on demand; restoreDocFile uses the old document ID that the batch
 * pass recorded under a sync key.
 */
package cn.cytara.word.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.utils.MarkUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoManager {

    /**
     * Source database file name and schema version, both handed to DBOpenHelper when the
     * constructor builds the helper.
     */
    public static final String DB_NAME = "telririx_docs.db";
    public static final int DB_VERSION = 2;

    /**
     * Built once in the constructor. Every query opens its database through it, readable or
     * writable as the method needs.
     */
    public DBOpenHelper dbHelper;
    /**
     * Shared handle used only by getDocInfo, uploadUnsyncedDocs and updateDocSyncStatus. The other
     * methods declare a local variable of the same name, which hides this field, and close that
     * local in their finally block.
     */
    public SQLiteDatabase database;
    /**
     * Starts true and is replaced by the result of hasTables() in startSyncThread. While it is
     * false, findUserIdByUnionId answers 0 without querying.
     */
    public boolean ready = true;

    /**
     * Maps a unionID to the id of the matching user in the new store. cacheUserId creates it
     * lazily and getCachedUserId reads it, so it stays null until the first user is cached.
     * loadUsers fills it first so the later folder and document passes can skip a lookup.
     */
    public Map<String, Long> userIdCache;

    /**
     * Singleton set by getInstance. Because it is public and static, all callers of getInstance
     * share one helper and one user cache.
     */
    public static DaoManager instance;

    /**
     * Builds the helper for DB_NAME at DB_VERSION with the context given to the first getInstance
     * call.
     */
    public DaoManager(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBOpenHelper(context, DB_NAME, DB_VERSION);
        }
    }

    /**
     * Double-checked creation under the class lock. The context from the first call builds the
     * instance, and later calls return that same instance whatever context they pass.
     */
    public static DaoManager getInstance(Context context) {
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
     * Records the first user id seen for a unionID; a later call with the same unionID keeps the
     * earlier id. A null user or an empty unionID is ignored, so callers may pass the result of a
     * failed lookup. Example: a user with id 7 and then one with id 9 for the same unionID leaves
     * that unionID mapped to 7.
     */
    public final void cacheUserId(NorsavioUser user, String unionID) {
        if (user == null || TextUtils.isEmpty(unionID)) {
            return;
        }
        if (userIdCache == null) {
            userIdCache = new HashMap<>();
        }
        if (!userIdCache.containsKey(unionID)) {
            userIdCache.put(unionID, user.getId());
        }
    }

    /**
     * Returns the ID of the first source folder whose cloudId equals the argument. Since
     * syncFolders stores the new folder's id in cloudId, this maps a new folder id back to its
     * source row. Gives 0 for a non-positive id, when nothing matches, or when the query fails.
     */
    public long findFolderIdByCloudId(long cloudId) {
        if (cloudId <= 0) {
            return 0;
        }

        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery("SELECT ID FROM folder WHERE cloudId = ?", new String[]{String.valueOf(cloudId)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return 0;
    }

    /**
     * Looks up the source user row ID for a unionID. Returns 0 when the unionID is empty, when
     * startSyncThread found too few source tables, when no row matches, or when the query throws.
     */
    public long findUserIdByUnionId(String unionID) {
        if (TextUtils.isEmpty(unionID) || !ready) {
            return 0;
        }
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery("SELECT ID FROM user WHERE unionID = ?", new String[]{unionID});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return 0;
    }

    /**
     * 根据文档ID获取文档基本信息
     */
    public final Map getDocInfo(long id) {
        // All four values are read with getString, so userId and type arrive as text, and
        // restoreDocFile parses type back with Integer.valueOf. Unlike the other queries this
        // method has no try block, so a query failure reaches the caller.
        if (id <= 0) {
            return null;
        }
        database = dbHelper.getReadableDatabase();
        Cursor cursor;
        if (database != null) {
            // The inner join drops a document whose fileId has no file row. Such a document yields
            // null, as does an id of 0 or less.
            String sql = "select docs.userId,docs.title,docs.type," +
                    "file.fileName from docs inner join file on docs.fileId=file.ID where docs.ID = ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                Map map = new HashMap();
                map.put("userId", cursor.getString(0));
                map.put("title", cursor.getString(1));
                map.put("type", cursor.getString(2));
                map.put("fileName", cursor.getString(3));
                cursor.close();
                return map;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 统计未上传文档数量
     */
    public int countUnsyncedDocs(long cloudUserId, long cloudFolderId) {
        // Counts one user's source documents in one folder whose cloudId is still null, meaning
        // updateDocCloudId has not linked them to a new document. A folder id of 0 is allowed. A
        // negative folder id, a non-positive user id or any failure returns 0.
        if (cloudUserId <= 0 || cloudFolderId < 0) {
            return 0;
        }
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            String sql = "SELECT count(ID) FROM docs WHERE userId = ? and folderId = ? and cloudId is null";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(cloudUserId), String.valueOf(cloudFolderId)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return 0;
    }

    /**
     * Gives the key for a type in the new numbering, as returned by mapDocType; loadLocalDoc uses
     * it as the document key and the destination folder name. Example: source type 3 maps to 1,
     * which gives the key generated from "DOC". A type without a case, such as 0, gives "", and
     * loadLocalDoc then returns null.
     */
    public final String getDocTypeKey(int type) {
        if (type == 1) {
            return KeyUtils.generateMd5Key("DOC");
        } else if (type == 2) {
            return KeyUtils.generateMd5Key("PAGE");
        } else if (type == 3) {
            return KeyUtils.generateMd5Key("SLIDE");
        } else if (type == 4) {
            return KeyUtils.generateMd5Key("SHEET");
        } else if (type == 5) {
            return KeyUtils.generateMd5Key("PDF");
        } else if (type == 9) {
            return KeyUtils.generateMd5Key("TXT");
        } else if (type == 6) {
            return KeyUtils.generateMd5Key("DRAW");
        }
        return "";
    }

    /**
     * Turns a source document type into the new numbering. 1 and 2 become 4, 3 becomes 1, 4
     * becomes 2, 5 and 6 become 3, 7 and 8 become 5, 9 becomes 6 and 10 becomes 9. Any other value
     * gives 0, which loadLocalDoc treats as unsupported.
     */
    public final int mapDocType(int type) {
        if (type == 1 || type == 2) {
            return 4;
        }
        if (type == 3) {
            return 1;
        }
        if (type == 4) {
            return 2;
        }
        if (type == 5 || type == 6) {
            return 3;
        }
        if (type == 7 || type == 8) {
            return 5;
        }
        if (type == 9) {
            return 6;
        }
        if (type == 10) {
            return 9;
        }
        return 0;
    }

    /**
     * Lists source documents in one folder that belong to cloudUserId or to user 0 and have no
     * cloudId yet, newest update first. Each is returned as a new-store document object that
     * carries localUserId rather than the row's own user. A document is kept only when its content
     * can be found: types 1, 3 and 7 need their JSON file, 9 and 10 need the document file, 2, 4,
     * 6 and 8 are always kept, and any other type, such as 5, is dropped. A failure ends the scan
     * and returns what was gathered so far.
     */
    public List<NorsavioLocalDoc> listLocalDocs(Context context, long cloudUserId, long cloudFolderId, long localUserId) {
        List<NorsavioLocalDoc> docs = new ArrayList<>();
        if (cloudUserId <= 0 || cloudFolderId < 0) {
            return docs;
        }
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            if (database != null) {
                String sql = "select docs.ID, docs.title, docs.status, docs.type, docs.createTime, docs.updateTime, file.fileName, docs.userId " +
                        "from docs inner join file on docs.fileId = file.ID where docs.folderId = ? and (docs.userId = ? or docs.userId = 0) and docs.cloudId is null " +
                        "order by docs.updateTime desc";
                cursor = database.rawQuery(sql, new String[]{String.valueOf(cloudFolderId), String.valueOf(cloudUserId)});
                if (cursor != null) {
                    // Both directories sit under the app's files directory. Example: the type 3
                    // document file of user 5 titled "a/b" would be assets/doc/user_5/a-b.docx.
                    String assetDocDir = context.getFilesDir().getPath() + "/assets/doc/";
                    String assetJsonDir = context.getFilesDir().getPath() + "/assets/doc/json/";

                    while (cursor.moveToNext()) {
                        long docId = cursor.getLong(0);
                        String title = cursor.getString(1);
                        int status = cursor.getInt(2);
                        int type = cursor.getInt(3);
                        long createTime = cursor.getLong(4);
                        long updateTime = cursor.getLong(5);
                        String fileName = cursor.getString(6);
                        long rowUserId = cursor.getLong(7);

                        int mappedType = mapDocType(type);
                        String extension = getFileExtension(type);
                        boolean isFavorite = status == 1;
                        // A slash in the title would add a path level, so it becomes a dash. A
                        // null title becomes the text "null" through String.valueOf.
                        boolean hasDocFile = FileUtils.isFile(assetDocDir + "user_" + rowUserId + "/" + String.valueOf(title).replaceAll("/", "-") + extension);

                        NorsavioLocalDoc doc = new NorsavioLocalDoc();
                        doc.setId(docId);
                        doc.setName(title);
                        doc.setType(mappedType);
                        doc.setCreateTime(createTime);
                        doc.setUpdateTime(updateTime);
                        // A source status of 1 sets both the status and the flag of the listed
                        // document.
                        doc.setStatus(status == 1);
                        doc.setFlag(isFavorite);
                        doc.setUserId(localUserId);

                        if (type == 1 || type == 3 || type == 7) {
                            String filePath = assetJsonDir + fileName;
                            if (FileUtils.isFile(filePath)) {
                                docs.add(doc);
                            }
                        } else if (type == 2 || type == 4 || type == 6 || type == 8) {
                            docs.add(doc);
                        } else if (type == 9 || type == 10) {
                            if (hasDocFile) {
                                docs.add(doc);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return docs;
    }

    /**
     * Extensions follow the source numbering, not the mapDocType numbering. For example, 3 and 4
     * give ".docx" and 9 gives ".png". An unknown type gives "", so a path built with it has no
     * extension.
     */
    public final String getFileExtension(int type) {
        /**
         * 根据文档类型返回文件扩展名
         * 用于从assets目录读取对应的文档文件
         */
        if (type == 1 || type == 2) {
            return ".xlsx";
        } else if (type == 3 || type == 4) {
            return ".docx";
        } else if (type == 5 || type == 6) {
            return ".pptx";
        } else if (type == 7 || type == 8) {
            return ".pdf";
        } else if (type == 9) {
            return ".png";
        } else if (type == 10) {
            return ".txt";
        }
        return "";
    }

    /**
     * Reads only userIdCache and never queries. A result of 0 means nothing is cached, and callers
     * then ask the new store through getUserByUnionId.
     */
    public final long getCachedUserId(String unionID) {
        if (userIdCache == null || TextUtils.isEmpty(unionID)) {
            return 0;
        }
        if (userIdCache.containsKey(unionID)) {
            return userIdCache.get(unionID);
        }
        return 0;
    }

    public final boolean hasTables() {
        // 表数量大于3时才视为数据库已存在
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            // Counts every entry of type table in sqlite_master. A failed query yields false,
            // which stops startSyncThread before any copying.
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ?", new String[]{"table"});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count > 3;
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return false;
    }

    /**
     * Returns at once because the copy runs on a new thread. When the database has three tables or
     * fewer, ready becomes false and no thread is started.
     */
    public void startSyncThread(final Context context) {
        ready = hasTables();
        if (!ready) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Users are loaded before folders so that syncFolders can find most local user ids
                // in userIdCache; getUserByUnionId is only the fallback for a unionID missing from
                // the cache. Documents come last, into the folders already copied.
                runUserLoad(DaoManager.this, context);
                runFolderSync(DaoManager.this, context);
                DaoManager.this.uploadUnsyncedDocs(context);
            }
        }).start();
    }

    /**
     * 按旧库文档ID加载文档信息，并尝试复制doc/json文件
     */
    public NorsavioLocalDoc loadLocalDoc(Context context, long cloudDocId, long localFolderId) {
        // Copies one source document into the new store. It checks the row, copies the document
        // file into the folder named by the type key, and caches JSON content. It then creates the
        // new document in localFolderId and writes the new id back as the source row's cloudId.
        // Returns null for a null context, a non-positive id, a row that fails the checks below,
        // or any failure while copying.
        if (context == null || cloudDocId <= 0) {
            return null;
        }

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            if (database != null) {
                String sql = "select docs.userId, docs.title, docs.type, docs.status, docs.createTime, docs.updateTime, file.fileName " +
                        "from docs inner join file on docs.fileId = file.ID where docs.ID = ?";
                cursor = database.rawQuery(sql, new String[]{String.valueOf(cloudDocId)});
                if (cursor != null && cursor.moveToFirst()) {
                    long userId = cursor.getLong(0);
                    String title = cursor.getString(1);
                    int type = cursor.getInt(2);
                    int status = cursor.getInt(3);
                    long createTime = cursor.getLong(4);
                    long updateTime = cursor.getLong(5);
                    String fileName = cursor.getString(6);
                    // Rejects rows with no title or file name, with a negative user id, or with a
                    // type of 0 or less. User 0 is accepted.
                    if (userId < 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(fileName) || type <= 0) {
                        return null;
                    }
                    String assetDocDir = context.getFilesDir().getPath() + "/assets/doc/";
                    String assetJsonDir = context.getFilesDir().getPath() + "/assets/doc/json/";
                    int mappedType = mapDocType(type);
                    // The key names both the destination folder and the cache entry. Example:
                    // source type 1 maps to 4 and takes the key generated from "SHEET".
                    String folderKey = getDocTypeKey(mappedType);
                    if (mappedType <= 0 || TextUtils.isEmpty(folderKey)) {
                        return null;
                    }
                    // 复制doc/pdf/txt/draw文件
                    try {
                        String safeTitle = title.replaceAll("/", "-");
                        String extension = getFileExtension(type);
                        String srcDocPath = assetDocDir + "user_" + userId + "/" + safeTitle + extension;

                        // copiedDoc becomes true once DocUtils gives a non-empty base path, even
                        // when the destination file already exists and the copy is skipped. If the
                        // source file is absent or the base path is empty, it stays false.
                        boolean copiedDoc = false;
                        if (FileUtils.isFile(srcDocPath)) {
                            String docBasePath = DocUtils.getDocPath(context, mappedType);
                            if (!TextUtils.isEmpty(docBasePath)) {
                                String destFolderPath = docBasePath + folderKey + "/";
                                if (!FileUtils.isDirectory(destFolderPath)) {
                                    FileUtils.createParentDir(destFolderPath);
                                }
                                // The destination keeps the slash-free title but takes the suffix
                                // DocUtils gives for the mapped type, not the source extension.
                                String destFilePath = destFolderPath + safeTitle + DocUtils.getDocSuffix(mappedType);
                                if (!FileUtils.isFile(destFilePath)) {
                                    FileUtils.copyFile(srcDocPath, destFilePath);
                                }
                                copiedDoc = true;
                            }
                        }

                        NorsavioLocalDoc localDoc = null;
                        // Types 1, 3 and 7 keep their content as JSON. Type 1 is cached unchanged,
                        // while for 3 and 7 the HTML in the "data" field is turned into a Markdown
                        // map and cached as JSON. The document is created only when the JSON file
                        // exists and is not empty.
                        if (type == 1 || type == 3 || type == 7) {
                            String jsonPath = assetJsonDir + fileName;
                            if (FileUtils.isFile(jsonPath)) {
                                String json = FileUtils.readFile(jsonPath, "utf-8").toString();
                                if (!TextUtils.isEmpty(json)) {
                                    if (type == 1) {
                                        DiskLruCacheUtils.write(context, folderKey, json);
                                    } else {
                                        Map jsonMap = new Gson().fromJson(json, Map.class);
                                        String htmlData = (String) jsonMap.get("data");
                                        if (!TextUtils.isEmpty(htmlData)) {
                                            Map<String, Object> jsonData = MarkUtils.htmlToMarkdown(htmlData);
                                            if (jsonData != null) {
                                                DiskLruCacheUtils.write(context, folderKey,
                                                        new Gson().toJson(jsonData));
                                            }
                                        }
                                    }
                                    // The status argument is true only when the source status was
                                    // 1 and copiedDoc is set.
                                    localDoc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDocWithInfo(
                                            folderKey, safeTitle, mappedType, status == 1 && copiedDoc, "", 0,
                                            localFolderId, createTime, updateTime, null, false);
                                }
                            }
                        } else if (type == 2 || type == 4 || type == 6 || type == 8) {
                            localDoc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDocWithInfo(
                                    folderKey, safeTitle, mappedType, status == 1 && copiedDoc, "", 0,
                                    localFolderId, createTime, updateTime, null, true);
                        } else if (type == 9) {
                            // Types 9 and 10 exist only as files, so without a copied file no
                            // document is created and null is returned. A type with no branch,
                            // such as 5, also ends with null.
                            if (copiedDoc) {
                                localDoc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDocWithInfo(
                                        folderKey, safeTitle, mappedType, true, "", 0,
                                        localFolderId, createTime, updateTime, null, true);
                            }
                        } else if (type == 10) {
                            if (copiedDoc) {
                                localDoc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDocWithInfo(
                                        folderKey, safeTitle, mappedType, true, "", 0,
                                        localFolderId, createTime, updateTime, null, true);
                            }
                        }

                        if (localDoc != null) {
                            try {
                                if (copiedDoc) {
                                    cc.norsavio.dblib.dao.DaoManager.getInstance(context).updateLocalDocStatus(localDoc.getId(), true);
                                }
                                // Writing the new id as cloudId hides this source row from
                                // listLocalDocs and countUnsyncedDocs, which select only rows
                                // whose cloudId is null.
                                updateDocCloudId(cloudDocId, localDoc.getId());
                            } catch (Exception ignored) {
                                // 文档已创建，仍然返回
                            }
                        }
                        return localDoc;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // The finally block runs after the returns inside the try, so the early returns above
            // also close the cursor and the database.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return null;
    }

    /**
     * 恢复本地文档文件
     */
    public boolean restoreDocFile(Context context, NorsavioLocalDoc doc) {
        // Returns true when nothing is left to restore: a null document, a source database with
        // too few tables, or no old document ID recorded for the document's key. It returns false
        // only when an ID was recorded but neither the file nor the JSON content could be
        // restored.
        if (doc == null) {
            return true;
        }
        if (!hasTables()) {
            return true;
        }
        boolean ret = true;

        // uploadUnsyncedDocs writes the old document ID under syncMode plus "_" plus the key, to
        // both the disk cache and SharedUtils. The SharedUtils copy is read only when the cache
        // has none.
        String cloudId = DiskLruCacheUtils.read(context, ProjectConfig.syncMode + "_" + doc.getKey());
        if (TextUtils.isEmpty(cloudId)) {
            cloudId = SharedUtils.getString(context, ProjectConfig.syncMode + "_" + doc.getKey());
        }

        if (!TextUtils.isEmpty(cloudId)) {
            ret = false;
            // A recorded value that is not a number makes Long.valueOf throw out of this method.
            Map map = getDocInfo(Long.valueOf(cloudId));
            if (map != null && map.containsKey("userId") && map.containsKey("title") &&
                    map.containsKey("type") && map.containsKey("fileName")) {
                String userId = (String) map.get("userId");
                String title = (String) map.get("title");
                String type = (String) map.get("type");
                String fileName = (String) map.get("fileName");

                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(type)) {
                    int oldType = Integer.valueOf(type);
                    String assetDocDir = context.getFilesDir().getPath() + "/assets/doc/";
                    String assetJsonDir = context.getFilesDir().getPath() + "/assets/doc/json/";
                    boolean copiedDoc = false;

                    // 复制doc/pdf/txt/draw文件
                    {
                        String safeTitle = title.replaceAll("/", "-");
                        // The source path uses the source type's extension and owner folder. The
                        // destination below uses the new document's own type, key and name.
                        String srcDocPath = assetDocDir + "user_" + userId + "/" + safeTitle + getFileExtension(oldType);
                        if (FileUtils.isFile(srcDocPath)) {
                            String docBasePath = DocUtils.getDocPath(context, doc.getType());
                            if (!TextUtils.isEmpty(docBasePath)) {
                                String destFolderPath = docBasePath + doc.getKey() + "/";
                                if (!FileUtils.isDirectory(destFolderPath)) {
                                    FileUtils.createParentDir(destFolderPath);
                                }
                                String destFilePath = destFolderPath + doc.getName() + DocUtils.getDocSuffix(doc.getType());
                                if (!FileUtils.isFile(destFilePath)) {
                                    FileUtils.copyFile(srcDocPath, destFilePath);
                                }
                                // For types 1, 3 and 7 a copied file alone does not count; they
                                // count as restored only once their JSON is handled below.
                                copiedDoc = (oldType != 1 && oldType != 3 && oldType != 7);
                            }
                        }
                    }

                    if (oldType == 1 || oldType == 3 || oldType == 7) {
                        String jsonPath = assetJsonDir + fileName;
                        if (FileUtils.isFile(jsonPath)) {
                            String json = FileUtils.readFile(jsonPath, "utf-8").toString();
                            if (!TextUtils.isEmpty(json)) {
                                if (oldType == 1) {
                                    DiskLruCacheUtils.write(context, doc.getKey(), json);
                                } else {
                                    Map jsonMap = new Gson().fromJson(json, Map.class);
                                    String htmlData = (String) jsonMap.get("data");
                                    if (!TextUtils.isEmpty(htmlData)) {
                                        Map<String, Object> jsonData = MarkUtils.htmlToMarkdown(htmlData);
                                        if (jsonData != null) {
                                            DiskLruCacheUtils.write(context, doc.getKey(), new Gson().toJson(jsonData));
                                        }
                                    }
                                }
                                // Reached only for a non-empty JSON file. For types 3 and 7 this
                                // holds even when the HTML converts to nothing and no cache entry
                                // is written.
                                copiedDoc = true;
                            }
                        }
                    }

                    if (copiedDoc) {
                        // Clearing both records to "" makes later calls for this document return
                        // true at once, since an empty ID means nothing to restore.
                        DiskLruCacheUtils.write(context, ProjectConfig.syncMode + "_" + doc.getKey(), "");
                        SharedUtils.putStringAsync(context, ProjectConfig.syncMode + "_" + doc.getKey(), "");
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Copies each source document with syncStatus 0 into the new store, then sets its syncStatus
     * to 1 so later runs skip it. Only rows with matching file, folder and user rows are selected.
     * A document is created by the same type rules as listLocalDocs, except that JSON types also
     * pass with only the document file. Other types, such as 5, are recorded but never created. A
     * failure stops the whole loop.
     */
    public final void uploadUnsyncedDocs(Context context) {
        if (context == null) {
            return;
        }
        Cursor cursor = null;
        try {
            String sql = null;
            database = dbHelper.getReadableDatabase();
            if (database != null) {
                sql = "select docs.ID,docs.title,docs.status,docs.type,docs.kdocId," +
                        "docs.kgroupId,docs.kopenfileid,docs.folderId,docs.createTime,docs.updateTime," +
                        "docs.userId,user.unionID,file.fileName,folder.name from docs " +
                        "inner join file on docs.fileId=file.ID " +
                        "inner join folder on docs.folderId=folder.ID " +
                        "inner join user on docs.userId=user.ID where docs.syncStatus=0";
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    String assetDocDir = context.getFilesDir().getPath() + "/assets/doc/";
                    String assetJsonDir = context.getFilesDir().getPath() + "/assets/doc/json/";
                    long docId;
                    String title;
                    int status;
                    int type;
                    int folderType;
                    long createTime;
                    long updateTime;
                    long userId;
                    String unionId;
                    String fileName;
                    String folderName;
                    while (cursor.moveToNext()) {
                        docId = cursor.getLong(0);
                        title = cursor.getString(1);
                        status = cursor.getInt(2);
                        type = cursor.getInt(3);
                        cursor.getString(4);
                        cursor.getString(5);
                        cursor.getString(6);
                        // Holds docs.folderId. Source folders 1 and 2 map straight to new folders
                        // 1 and 0, and higher ids are looked up by name.
                        folderType = cursor.getInt(7);
                        createTime = cursor.getLong(8);
                        updateTime = cursor.getLong(9);
                        userId = cursor.getLong(10);
                        unionId = cursor.getString(11);
                        fileName = cursor.getString(12);
                        folderName = cursor.getString(13);

                        // 本地用户ID
                        long localUserId = 0;
                        // Checks the cache first. On a miss it asks the new store and caches the
                        // answer for later rows. An unknown unionID leaves the user id at 0.
                        localUserId = getCachedUserId(unionId);
                        if (!TextUtils.isEmpty(unionId) && localUserId <= 0) {
                            NorsavioUser user = cc.norsavio.dblib.dao.DaoManager.getInstance(context).getUserByUnionId(unionId);
                            cacheUserId(user, unionId);
                            if (user != null) {
                                localUserId = user.getId();
                            } else {
                                localUserId = 0;
                            }
                        }

                        // 本地文件夹
                        NorsavioFolder folder = null;
                        if (folderType > 2) {
                            folder = cc.norsavio.dblib.dao.DaoManager.getInstance(context).getFolderByNameAndUser(localUserId, folderName);
                        }

                        int ver = 0;
                        Boolean isExists = false;
                        String docDestKey = "";
                        // ver follows mapDocType. The keys group types by label, so types 3 and 4
                        // both use the key generated from "DOC". An unknown type leaves ver at 0
                        // and the key empty.
                        if (type == 3) {
                            ver = 1;
                            docDestKey = KeyUtils.generateMd5Key("DOC");
                        } else if (type == 4) {
                            ver = 2;
                            docDestKey = KeyUtils.generateMd5Key("DOC");
                        } else if (type == 1 || type == 2) {
                            ver = 4;
                            docDestKey = KeyUtils.generateMd5Key("SHEET");
                        } else if (type == 5 || type == 6) {
                            ver = 3;
                            docDestKey = KeyUtils.generateMd5Key("SLIDE");
                        } else if (type == 7 || type == 8) {
                            ver = 5;
                            docDestKey = KeyUtils.generateMd5Key("PDF");
                        } else if (type == 9) {
                            ver = 6;
                            docDestKey = KeyUtils.generateMd5Key("DRAW");
                        } else if (type == 10) {
                            ver = 9;
                            docDestKey = KeyUtils.generateMd5Key("TXT");
                        }
                        // Written before any file check, so even a document that is not created
                        // leaves its source ID under this key for restoreDocFile.
                        DiskLruCacheUtils.write(context, ProjectConfig.syncMode + "_" + docDestKey, String.valueOf(docId));
                        SharedUtils.putStringAsync(context, ProjectConfig.syncMode + "_" + docDestKey, String.valueOf(docId));

                        // isExists needs a positive source user id, because the document file sits
                        // in that user's folder. A row owned by user 0 never has isExists set.
                        if (userId > 0 && !TextUtils.isEmpty(title)) {
                            String filePath = assetDocDir + "user_" + userId + "/" + title.replaceAll("/", "-") + getFileExtension(type);
                            if (FileUtils.isFile(filePath)) {
                                isExists = true;
                            }
                        }

                        if (type == 1 || type == 3 || type == 7) {
                            String filePath = assetJsonDir + fileName;
                            boolean hasJson = FileUtils.isFile(filePath);
                            if (isExists || hasJson) {
                                // The folder argument turns source folder 1 into 1 and 2 into 0.
                                // Other ids use the folder found by name, or 1 when none was
                                // found. Example: source folder 7 named "Work", with a new folder
                                // of that name whose id is 12, gives 12.
                                NorsavioLocalDoc doc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDocWithInfo(
                                        docDestKey, title, ver, status == 1 && isExists, "", 0,
                                        (folderType == 1 ? 1 : (folderType == 2 ? 0 : (folder != null ? folder.getId() : 1))),
                                        createTime, updateTime, localUserId, false);
                                if (doc != null) {
                                    if (isExists) {
                                        cc.norsavio.dblib.dao.DaoManager.getInstance(context).updateLocalDocStatus(doc.getId(), true);
                                    }
                                    // 更新syncStatus
                                    updateDocSyncStatus(docId);
                                }
                            }
                        } else if (type == 2 || type == 4 || type == 6 || type == 8) {
                            NorsavioLocalDoc doc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDocWithInfo(
                                    docDestKey, title, ver, status == 1 && isExists, "", 0,
                                    (folderType == 1 ? 1 : (folderType == 2 ? 0 : (folder != null ? folder.getId() : 1))),
                                    createTime, updateTime, localUserId, true);
                            if (doc != null) {
                                if (isExists) {
                                    cc.norsavio.dblib.dao.DaoManager.getInstance(context).updateLocalDocStatus(doc.getId(), true);
                                }
                                // 更新syncStatus
                                updateDocSyncStatus(docId);
                            }
                        } else if (type == 9) {
                            if (isExists) {
                                NorsavioLocalDoc doc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDocWithInfo(
                                        docDestKey, title, ver, true, "", 0,
                                        (folderType == 1 ? 1 : (folderType == 2 ? 0 : (folder != null ? folder.getId() : 1))),
                                        createTime, updateTime, localUserId, true);
                                if (doc != null) {
                                    cc.norsavio.dblib.dao.DaoManager.getInstance(context).updateLocalDocStatus(doc.getId(), true);
                                    // 更新syncStatus
                                    updateDocSyncStatus(docId);
                                }
                            }
                        } else if (type == 10) {
                            if (isExists) {
                                NorsavioLocalDoc doc = cc.norsavio.dblib.dao.DaoManager.getInstance(context).addLocalDocWithInfo(
                                        docDestKey, title, ver, true, "", 0,
                                        (folderType == 1 ? 1 : (folderType == 2 ? 0 : (folder != null ? folder.getId() : 1))),
                                        createTime, updateTime, localUserId, true);
                                if (doc != null) {
                                    cc.norsavio.dblib.dao.DaoManager.getInstance(context).updateLocalDocStatus(doc.getId(), true);
                                    // 更新syncStatus
                                    updateDocSyncStatus(docId);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Gives each source folder above ID 2 with no cloudId a new-store folder obtained through
     * getOrCreateFolder, then stores that folder's id in the source row's cloudId so later runs
     * skip it. Folders with no owner unionID or no name are left untouched. The user id comes from
     * the cache first, then from the new store.
     */
    public final void syncFolders(Context context) {
        if (context == null) {
            return;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // Opened writable because the loop also updates cloudId through this same handle while
            // the cursor is still open.
            database = dbHelper.getWritableDatabase();
            if (database != null) {
                String sql = "select folder.ID,folder.name,folder.updateTime,user.unionID from folder " +
                        "inner join user on folder.userId=user.ID where folder.ID>2 and folder.cloudId is null";
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long folderId = cursor.getLong(0);
                        String folderName = cursor.getString(1);
                        long updateTime = cursor.getLong(2);
                        String unionId = cursor.getString(3);
                        if (!TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(folderName)) {
                            long userId = 0;
                            userId = getCachedUserId(unionId);
                            if (userId <= 0) {
                                NorsavioUser user = cc.norsavio.dblib.dao.DaoManager.getInstance(context).getUserByUnionId(unionId);
                                cacheUserId(user, unionId);
                                if (user != null) {
                                    userId = user.getId();
                                } else {
                                    userId = 0;
                                }
                            }
                            // userId is 0 when no local user matches the unionID; such a folder waits for a later run.
                            NorsavioFolder localFolder = cc.norsavio.dblib.dao.DaoManager.getInstance(context).getOrCreateFolder(folderName, userId, null, updateTime);
                            // Same statement as updateFolderCloudId, run on the open handle. When
                            // getOrCreateFolder returns null, cloudId stays null and the folder is
                            // selected again on the next run.
                            if (localFolder != null) database.execSQL("update folder set cloudId=" + localFolder.getId() + " where ID=" + folderId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Calls getOrCreateUser for each source user that has a matching images row and a non-empty
     * unionID, and caches the resulting id. userType 2 stays 2, 1 becomes 3, and any other value
     * becomes 1; for example, a source userType of 0 gives type 1.
     */
    public final void loadUsers(Context context) {
        if (context == null) {
            return;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            if (database != null) {
                String sql = "select user.unionID,user.nickname,user.userType,images.url from user " +
                        "inner join images on user.imgId=images.ID";
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String unionId = cursor.getString(0);
                        String nickname = cursor.getString(1);
                        int userType = cursor.getInt(2);
                        String imgUrl = cursor.getString(3);
                        if (!TextUtils.isEmpty(unionId)) {
                            int type = 1;
                            if (userType == 2) {
                                type = 2;
                            } else if (userType == 1) {
                                type = 3;
                            }
                            NorsavioUser user = cc.norsavio.dblib.dao.DaoManager.getInstance(context).getOrCreateUser(unionId, nickname, imgUrl, type);
                            cacheUserId(user, unionId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Writes the new document id into the source row's cloudId. A failure is swallowed, and the
     * row stays visible to listLocalDocs and countUnsyncedDocs.
     */
    public final void updateDocCloudId(long docId, long cloudId) {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            String sql = "update docs set cloudId=" + cloudId + " where ID=" + docId;
            database.execSQL(sql);
        } catch (Exception e) {
            // ignore
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Sets syncStatus to 1 so the next uploadUnsyncedDocs pass leaves the row out.
     * uploadUnsyncedDocs calls it only after the new document was created.
     */
    public final void updateDocSyncStatus(long docId) {
        try {
            database = dbHelper.getWritableDatabase();
            database.execSQL("update docs set syncStatus=1 where ID=" + docId);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Writes a new folder id into a source folder's cloudId, the mapping that
     * findFolderIdByCloudId reads back.
     */
    public final void updateFolderCloudId(long folderId, long cloudId) {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            String sql = "update folder set cloudId=" + cloudId + " where ID=" + folderId;
            database.execSQL(sql);
        } catch (Exception e) {
            // ignore
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Static wrapper that lets the thread in startSyncThread run syncFolders after the users are
     * loaded.
     */
    public static void runFolderSync(DaoManager manager, Context context) {
        manager.syncFolders(context);
    }

    /**
     * Static wrapper for loadUsers, which startSyncThread runs first so the user cache is filled
     * before folders and documents.
     */
    public static void runUserLoad(DaoManager manager, Context context) {
        manager.loadUsers(context);
    }
}
