/*
 * Handles save events for a sheet document. handleSaveEvent branches on the message type. For
 * CHANGE it calls saveSheetJson, which picks the newer of the cached JSON and the on-disk JSON,
 * encrypts its data field, writes it under a newly generated name, and stores that name in the
 * message. It then updates the document record and triggers backup upload, history archiving and
 * history upload. HISTORY messages only archive the file already recorded for the document, and
 * upload it when pending.
 */
package cc.norsavio.sheetextlib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.listener.OnDataHandleListener;
import cc.norsavio.doc.base.utils.DataHandleUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetDataHandleUtils {

    /**
     * 统一处理保存
     */
    public static void handleSaveEvent(Context context, SaveEventMsg msg, OnDataHandleListener listener) {
        // If the context, message, doc key or listener is missing, the method returns without
        // doing anything and the listener is never called.
        if (context == null || msg == null || TextUtils.isEmpty(msg.getDocKey()) || listener == null) {
            return;
        }
        if (msg.getType() == SaveEventMsg.Type.CHANGE) {
            // 写入保存资源
            String prevFileName = msg.getFileName();
            // saveSheetJson sets a new file name on msg only after it writes a file. Comparing
            // names before and after shows whether a write happened. With no JSON, or after a
            // JSONException, the name stays the same.
            saveSheetJson(context, msg);
            boolean written = !TextUtils.equals(prevFileName, msg.getFileName());

            // 获取旧资源
            NorsavioDoc doc = DaoManager.getInstance(context).getDocByKey(msg.getDocKey());
            // The old data file is deleted only when a new one was written, so a save that wrote
            // nothing keeps the previous file.
            if (written && doc != null && !TextUtils.isEmpty(doc.getMkey())) {
                DataHandleUtils.deleteDataFile(context, doc.getMkey());
            }

            // 本地保存
            if (!msg.isPending()) {
                // When not pending, the record gets the new name and version here, and the
                // listener succeeds right away, even when nothing was written.
                if (written && doc != null) {
                    DaoManager.getInstance(context).updateDocNameAndType(doc.getId(), msg.getFileName(), msg.getVersion());
                }
                listener.onSuccess(msg);
            } else {
                // 上传备份
                DataHandleUtils.uploadDataBackup(context, msg, listener);
            }

            // 生成历史记录
            if (msg.isFinished()) {
                // Archiving runs only for finished saves, after the local step or the upload has
                // started.
                DataHandleUtils.archiveSaveData(context, msg);

                // 上传历史记录
                if (msg.isPending()) {
                    DataHandleUtils.uploadHistoryRecord(context, msg, SharedExtSheetUtils.getVersionMob(context));
                }
            }
        } else if (msg.getType() == SaveEventMsg.Type.HISTORY) {
            // 查找已存储资源
            NorsavioDoc doc = DaoManager.getInstance(context).getDocByKey(msg.getDocKey());
            // The message takes the document's stored file name, so the archive uses that file.
            // With no record or no stored name, nothing happens.
            if (doc != null && !TextUtils.isEmpty(doc.getMkey())) {
                // 更新消息对象的资源名称
                msg.setFileName(doc.getMkey());
                // 生成历史记录
                DataHandleUtils.archiveSaveData(context, msg);

                // 上传历史记录
                if (msg.isPending()) {
                    DataHandleUtils.uploadHistoryRecord(context, msg, SharedExtSheetUtils.getVersionMob(context));
                }
            }
        }
    }

    /**
     * 清理删除的图形ID
     *
     * @param context 上下文
     */
    public static void clearDeletedSheetIds(Context context) {
        // A null context returns without cleanup.
        if (context == null) {
            return;
        }
        DataHandleUtils.cleanupCachedImages(context, "img_sheet_del_ids_key");
    }

    public static void saveSheetJson(Context context, SaveEventMsg msg) {
        // The cache entry and the on-disk file both hold the sheet JSON for this doc key. For key
        // k1, the file read is <filesDir>/assets/norsavio/data/data/k1.JSON.
        String cacheStr = DiskLruCacheUtils.read(context, msg.getDocKey());
        String savePath = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        String docFile = savePath + msg.getDocKey() + ".JSON";
        // A missing file gives an empty string, which is treated below as no file.
        String fileStr = FileUtils.isFile(docFile) ? FileUtils.readFile(docFile, "UTF-8").toString() : "";

        // A JSONException from either source or from a put or getLong ends the save before any
        // file is written, so msg keeps its old name.
        try {
            JSONObject cacheObj = TextUtils.isEmpty(cacheStr) ? null : new JSONObject(cacheStr);
            JSONObject fileObj = TextUtils.isEmpty(fileStr) ? null : new JSONObject(fileStr);

            JSONObject finalObj = null;
            if (cacheObj != null) {
                // Version, timestamp and position go into the cache copy only, so they reach the
                // output only when the cache copy is chosen.
                cacheObj.put("ver", msg.getVersion());
                cacheObj.put("prev", msg.getTimestamp());
                cacheObj.put("pos", msg.getPosition());
                // 对比文件中时间戳，缺少时间戳时以文件为准
                if (fileObj != null && fileObj.has("timeStamp") && cacheObj.has("timeStamp")) {
                    long cacheUpdateTime = cacheObj.getLong("timeStamp");
                    long fileUpdateTime = fileObj.getLong("timeStamp");
                    // Ties go to the file. A cache timeStamp of 5 against a file timeStamp of 5
                    // picks the file, while 6 against 5 picks the cache.
                    finalObj = cacheUpdateTime > fileUpdateTime ? cacheObj : fileObj;
                } else {
                    // Without both timestamps, the file wins whenever it exists.
                    finalObj = fileObj != null ? fileObj : cacheObj;
                }
            } else {
                finalObj = fileObj;
            }

            // When neither source has JSON, nothing is written.
            if (finalObj != null) {
                // 加密数据
                if (finalObj.has("data")) {
                    String data = finalObj.getString("data");
                    if (!TextUtils.isEmpty(data)) {
                        // The data string is replaced by AesUtils.encrypt of the doc key and the
                        // data. An empty or missing data field is written as it is.
                        data = AesUtils.encrypt(msg.getDocKey(), data);
                        finalObj.put("data", data);
                    }
                }
                // Output goes to a newly generated SHEET name, not to the docKey.JSON file read
                // above, which is left untouched here.
                String name = KeyUtils.generateMd5Key("SHEET");
                String finalFile = savePath + name + ".JSON";
                if (FileUtils.isFile(finalFile)) {
                    FileUtils.deleteFile(finalFile);
                }
                // 输出
                FileUtils.writeText(finalFile, finalObj.toString(), false);

                // handleSaveEvent compares against this new name to detect that a write happened.
                msg.setFileName(name);
            }
        } catch (JSONException ignored) {

        }
    }


}
