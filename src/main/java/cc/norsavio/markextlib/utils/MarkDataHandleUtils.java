/*
 * Handles document save events. It merges the cached and on-disk JSON, encrypts the markdown,
 * writes the result under a new key, removes the previous data file, updates the database record,
 * and archives or uploads history. mergeAndSaveDataJson reports whether it wrote a file by
 * changing the event's file name, and handleSaveEvent reads that change. Image compression writes
 * to the same compress folder that ImageCompressEngine uses.
 */
package cc.norsavio.markextlib.utils;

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

import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * @description: 数据处理相关方法
 */
public class MarkDataHandleUtils {

    public static String compressImage(Context context, String source, OnNewCompressListener listener) {
        // Null is returned without compressing when any argument is missing or the source is not
        // an existing file.
        if (context == null || TextUtils.isEmpty(source) || !FileUtils.isFile(source) || listener == null) {
            return null;
        }
        String cacheDir = context.getFilesDir().getPath();
        String outputPath = cacheDir + "/assets/norsavio/images/compress/";
        if (!FileUtils.isDirectory(outputPath)) {
            FileUtils.createParentDir(outputPath);
        }
        File srcFile = new File(source);
        // The name is generated before launch, so the value this method returns is the name Luban
        // gives the output. The caller can learn it without waiting for the listener.
        String fileName = KeyUtils.buildFileNameWithExtension("MARK", ".WEBP");
        Luban.with(context)
                .load(srcFile)
                .setTargetDir(outputPath)
                .ignoreBy(0)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        return fileName;
                    }
                })
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
                            return true;
                        } else {
                            return !PictureMimeType.isUrlHasGif(path);
                        }
                    }
                })
                .setCompressListener(listener).launch();
        return fileName;
    }

    public static void handleSaveEvent(Context context, SaveEventMsg eventMsg, OnDataHandleListener handleListener) {
        if (eventMsg == null || TextUtils.isEmpty(eventMsg.getDocKey()) || handleListener == null) {
            return;
        }
        if (eventMsg.getType() == SaveEventMsg.Type.CHANGE) {
            // 内容修改需要处理历史数据
            String prevFileName = eventMsg.getFileName();
            mergeAndSaveDataJson(context, eventMsg);
            // mergeAndSaveDataJson sets a new file name only when it writes a file, so a changed
            // name is taken to mean new data was written. When no JSON was available or parsing
            // failed, the name stays the same and nothing is deleted or renamed.
            boolean written = !TextUtils.equals(prevFileName, eventMsg.getFileName());
            NorsavioDoc doc = DaoManager.getInstance(context).getDocByKey(eventMsg.getDocKey());
            // 删除之前存在的JSON数据文件
            if (written && doc != null && !TextUtils.isEmpty(doc.getMkey())) {
                // The record still holds the previous key at this point, so this deletes the file
                // that the new one replaces.
                DataHandleUtils.deleteDataFile(context, doc.getMkey());
            }
            // A non-pending event finishes locally by updating the record and reporting success. A
            // pending event is handed to uploadDataBackup together with the listener.
            if (!eventMsg.isPending()) {
                if (written && doc != null) {
                    DaoManager.getInstance(context).updateDocNameAndType(doc.getId(), eventMsg.getFileName(), eventMsg.getVersion());
                }
                handleListener.onSuccess(eventMsg);
            } else {
                DataHandleUtils.uploadDataBackup(context, eventMsg, handleListener);
            }
            // 归档数据
            if (eventMsg.isFinished()) {
                DataHandleUtils.archiveSaveData(context, eventMsg);
                if (eventMsg.isPending()) {
                    DataHandleUtils.uploadHistoryRecord(context, eventMsg, SharedExtMarkUtils.getVersionMob(context));
                }
            }
        } else if (eventMsg.getType() == SaveEventMsg.Type.HISTORY) {
            // 历史记录保存
            NorsavioDoc doc = DaoManager.getInstance(context).getDocByKey(eventMsg.getDocKey());
            // A history save reuses the record's current data key as the file name, so the archive
            // refers to the existing data file.
            if (doc != null && !TextUtils.isEmpty(doc.getMkey())) {
                eventMsg.setFileName(doc.getMkey());
                DataHandleUtils.archiveSaveData(context, eventMsg);
                if (eventMsg.isPending()) {
                    DataHandleUtils.uploadHistoryRecord(context, eventMsg, SharedExtMarkUtils.getVersionMob(context));
                }
            }
        }
    }

    public static void clearDeletedMarkIds(Context context) {
        if (context == null) {
            return;
        }
        DataHandleUtils.cleanupCachedImages(context, "img_mark_del_ids_key");
    }

    /**
     * Data files live at jsonPath and are named by key with a .JSON extension.
     */
    public static void mergeAndSaveDataJson(Context context, SaveEventMsg eventMsg) {
        String cacheJson = DiskLruCacheUtils.read(context, eventMsg.getDocKey());
        String cacheDir = context.getFilesDir().getPath();
        String jsonPath = cacheDir + "/assets/norsavio/data/data/";
        String fileName = jsonPath + eventMsg.getDocKey() + ".JSON";
        String fileJson = "";
        if (FileUtils.isFile(fileName)) {
            fileJson = FileUtils.readFile(fileName, "UTF-8").toString();
        }
        try {
            JSONObject newJson = null;
            if (!TextUtils.isEmpty(cacheJson)) {
                newJson = new JSONObject(cacheJson);
            }
            JSONObject oldJson = null;
            if (!TextUtils.isEmpty(fileJson)) {
                oldJson = new JSONObject(fileJson);
            }
            // When both sources exist, the cache wins only if both carry timeStamp and the cache's
            // is larger. For example, cache 200 against file 150 picks the cache, while 150
            // against 150, or a file with no timeStamp, keeps the file. File JSON without a cache
            // is used as-is, without the ver, prev or pos stamps.
            if (newJson != null) {
                // 缓存存在时获取newJson和oldJson的最新JSON
                newJson.put("ver", eventMsg.getVersion());
                newJson.put("prev", eventMsg.getTimestamp());
                newJson.put("pos", eventMsg.getPosition());
                if (oldJson != null) {
                    if (oldJson.has("timeStamp") && newJson.has("timeStamp") && newJson.getLong("timeStamp") > oldJson.getLong("timeStamp")) {
                        oldJson = newJson;
                    }
                } else {
                    oldJson = newJson;
                }
            }
            // 最新的markdown数据加密处理
            if (oldJson != null) {
                if (oldJson.has("markdown")) {
                    String markdown = oldJson.getString("markdown");
                    if (!TextUtils.isEmpty(markdown)) {
                        // The document key is passed as the key for AES encryption.
                        oldJson.put("markdown", AesUtils.encrypt(eventMsg.getDocKey(), markdown));
                    }
                }
                // 重写数据文件
                String newKey = KeyUtils.generateMd5Key("MARK");
                String md = jsonPath + newKey + ".JSON";
                if (FileUtils.isFile(md)) {
                    FileUtils.deleteFile(md);
                }
                FileUtils.writeText(md, oldJson.toString(), false);
                eventMsg.setFileName(newKey);
            }
        } catch (JSONException ignored) {
        }
    }

}
