/*
 * Moves a document's saved data between local files, the local database, and Huawei OBS and
 * Alibaba OSS buckets. After a save, archiveSaveData copies the data file into the history folder
 * and records a history row, and uploadDataBackup backs the file up. uploadHistoryRecord adds a
 * record to a remote history object of comma-separated, AES-encrypted JSON entries. It reads that
 * object first: downloadHistoryRange fetches the bytes past the locally known offset and
 * importHistoryChunk turns them into rows. Then the pending record is appended, or a page of rows
 * goes to the listener. Image cleanup removes local files, then remote copies, then the cached
 * list.
 */
package cc.norsavio.doc.base.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.listener.OnDataHandleListener;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OBSResultHandleCallback;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obs.services.model.AppendObjectResult;
import com.obs.services.model.GenericRequest;
import com.obs.services.model.ObsObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据备份处理工具
 *
 * @ClassName: DataHandleUtils
 * @Description: Doc子库 工具 - 数据备份处理工具
 */
public class DataHandleUtils {

    /**
     * 上传数据文件备份
     *
     * @param context 上下文
     * @param saveEventMsg 保存时文档相关数据
     * @param onDataHandleListener 数据处理监听
     *
     */
    public static void uploadDataBackup(Context context, SaveEventMsg saveEventMsg, OnDataHandleListener onDataHandleListener){
        // All four inputs are required. A missing value, an absent data file, a doc without a
        // positive user id, or a user without a union ID ends the call without touching the
        // listener.
        if(saveEventMsg != null && !TextUtils.isEmpty(saveEventMsg.getDocKey()) && !TextUtils.isEmpty(saveEventMsg.getFileName()) && onDataHandleListener != null){
            // Local data files live at <filesDir>/assets/norsavio/data/data/<fileName>.JSON, and
            // archiveSaveData and deleteDataFile build the same path.
            String dataBackupPath = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
            String dataFilePath = dataBackupPath + saveEventMsg.getFileName() + ".JSON";
            File dataFile = new File(dataFilePath);
            if(dataFile.exists() && dataFile.isFile()){
                NorsavioDoc norsavioDoc = DaoManager.getInstance(context).getDocByKey(saveEventMsg.getDocKey());
                if(norsavioDoc != null && norsavioDoc.getUserId() > 0L){
                    NorsavioUser norsavioUser = DaoManager.getInstance(context).getUserById(norsavioDoc.getUserId());
                    if(norsavioUser != null && !TextUtils.isEmpty(norsavioUser.getUnionID())){
                        // The object key data.mkey/<unionID>/<fileName>.JSON in the backups bucket
                        // is the one deleteBackup removes. Only onSuccess is overridden, so the
                        // listener gets the original message back on success and hears nothing on
                        // failure.
                        HuaweiObsUtils.upload(context, "data", "backups","data.mkey/" + norsavioUser.getUnionID() + "/" + saveEventMsg.getFileName() + ".JSON", dataFilePath, new OBSResultHandleCallback(){
                            @Override
                            public void onSuccess(GenericRequest obsRequest, Object obsResult) {
                                onDataHandleListener.onSuccess(saveEventMsg);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 文档数据保存完成，本地归档
     *
     * @param context 上下文
     * @param saveEventMsg 保存时文档相关数据
     */
    public static void archiveSaveData(Context context, SaveEventMsg saveEventMsg){
        // Guards on the message only. A doc key with no matching row stops after the lookup,
        // before any file is copied.
        if(context == null || saveEventMsg == null || TextUtils.isEmpty(saveEventMsg.getFileName())) return;
        NorsavioDoc norsavioDoc = DaoManager.getInstance(context).getDocByKey(saveEventMsg.getDocKey());
        if(norsavioDoc == null) return;
        String dataBackupPath = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        String dataFilePath = dataBackupPath + saveEventMsg.getFileName() + ".JSON";
        String dataHistoryPath = context.getFilesDir().getPath() + "/assets/norsavio/data/history/";
        String dataHistoryFilePath = dataHistoryPath + saveEventMsg.getFileName() + ".JSON";
        if(!FileUtils.isDirectory(dataHistoryPath)){
            FileUtils.createParentDir(dataHistoryPath);
        }
        if(FileUtils.isFile(dataFilePath)){
            // An existing history copy with the same name is deleted first, so the copy replaces
            // it instead of meeting an existing file.
            if(FileUtils.isFile(dataHistoryFilePath)){
                FileUtils.deleteFile(dataHistoryFilePath);
            }
            FileUtils.copyFile(dataFilePath, dataHistoryFilePath);
        }
        // The history row is recorded even when there was no data file to copy. A positive
        // baseTime is used as the timestamp in seconds; 0 falls back to the current time in
        // seconds.
        DaoManager.getInstance(context).getOrCreateHistoryDoc(norsavioDoc.getName(), saveEventMsg.getFileName(), saveEventMsg.getPosition(), saveEventMsg.getVersion(), saveEventMsg.getBaseTime() > 0L ? saveEventMsg.getBaseTime() : System.currentTimeMillis() / 1000, norsavioDoc.getId());
    }

    /**
     * 上传历史记录项
     *
     * @param context 上下文
     * @param saveEventMsg 保存时文档相关数据
     * @param interval 上传间隔
     */
    public static void uploadHistoryRecord(Context context, SaveEventMsg saveEventMsg, int interval){
        // Only documents with a positive user id and cloud id, a doc info row, and a user with a
        // union ID take part. Anything else returns silently.
        if(context == null || saveEventMsg == null || TextUtils.isEmpty(saveEventMsg.getFileName())) return;
        NorsavioDoc norsavioDoc = DaoManager.getInstance(context).getDocByKey(saveEventMsg.getDocKey());
        if(norsavioDoc == null || norsavioDoc.getUserId() <= 0L || norsavioDoc.getCloudId() == null || norsavioDoc.getCloudId() <= 0L) return;
        NorsavioDocInfo norsavioDocInfo = DaoManager.getInstance(context).getDocInfoByDocId(norsavioDoc.getId());
        if(norsavioDocInfo == null) return;
        NorsavioUser norsavioUser = DaoManager.getInstance(context).getUserById(norsavioDoc.getUserId());
        if(norsavioUser == null || TextUtils.isEmpty(norsavioUser.getUnionID())) return;
        int version = saveEventMsg.getVersion();
        // The short keys n, p, v and t, plus m after a full upload, form the record that
        // importHistoryChunk reads back. It needs p and t, and it defaults n and m to empty and v
        // to 0.
        Map<String,Object> historyVersionMap = new HashMap<>();
        historyVersionMap.put("n",norsavioDoc.getName());
        historyVersionMap.put("p",saveEventMsg.getPosition());
        historyVersionMap.put("v",saveEventMsg.getVersion());
        historyVersionMap.put("t",saveEventMsg.getBaseTime() > 0L ? saveEventMsg.getBaseTime() : System.currentTimeMillis() / 1000);
        //按间隔上传完整历史文件，其余版本仅追加记录
        if((version % interval) == 1){
            String dataHistoryPath = context.getFilesDir().getPath() + "/assets/norsavio/data/history/";
            String dataHistoryFilePath = dataHistoryPath + saveEventMsg.getFileName() + ".JSON";
            // If the archived history copy is missing, neither the file nor the record is
            // uploaded.
            if(FileUtils.isFile(dataHistoryFilePath)){
                HuaweiObsUtils.upload(context, "data", "history", "data.mkey/" + norsavioUser.getUnionID() + "/" + saveEventMsg.getFileName() + ".JSON", dataHistoryFilePath, new OBSResultHandleCallback(){
                    @Override
                    public void onSuccess(GenericRequest obsRequest, Object obsResult) {
                        super.onSuccess(obsRequest, obsResult);
                        // m is added only after the full upload succeeds. importHistoryChunk later
                        // stores it as the history row's message, or an empty string when it is
                        // absent.
                        historyVersionMap.put("m",saveEventMsg.getFileName());
                        // Before appending, the remote history object is read from the locally
                        // known offset to its end. That offset is the doc info's version value, or
                        // 0 when it is null, so the new record lands after everything already in
                        // the object.
                        loadHistoryRange(context, saveEventMsg.getDocKey(), norsavioDocInfo.getVersion() != null ? norsavioDocInfo.getVersion() : 0L, -1L, historyVersionMap, -1, 0, null);
                    }

                    @Override
                    public void onError(int errorCode, GenericRequest obsRequest, Exception e) {
                        super.onError(errorCode, obsRequest, e);
                        // A 403 drops the record entirely; any other error still appends it,
                        // without m.
                        if(errorCode != 403){
                            loadHistoryRange(context, saveEventMsg.getDocKey(), norsavioDocInfo.getVersion() != null ? norsavioDocInfo.getVersion() : 0L, -1L, historyVersionMap, -1, 0, null);
                        }
                    }
                });
            }
        }else{
            // Versions off the interval skip the file upload and go straight to syncing and
            // appending the record.
            downloadHistoryRange(context, saveEventMsg.getDocKey(), norsavioDocInfo.getVersion() != null ? norsavioDocInfo.getVersion() : 0L, -1L, historyVersionMap, -1, 0, null);
        }
    }

    /**
     * 下载文档历史记录文件段
     * @param context 上下文
     * @param docKey 文档KEY
     * @param start 开始段
     * @param end 结束段
     * @param historyVersion 当前记录段数据
     * @param index 历史开始序列
     * @param count 记录数量
     * @param onDataHandleListener 数据处理监听
     */
    public static void downloadHistoryRange(Context context, String docKey, long start, long end, Map<String, Object> historyVersion, int index, int count, OnDataHandleListener onDataHandleListener){
        // A negative start, or a missing doc, user or union ID, returns without calling the
        // listener.
        if(context == null || TextUtils.isEmpty(docKey) || start < 0L)  return;
        NorsavioDoc norsavioDoc = DaoManager.getInstance(context).getDocByKey(docKey);
        if(norsavioDoc == null || norsavioDoc.getUserId() <= 0L) return;
        NorsavioUser norsavioUser = DaoManager.getInstance(context).getUserById(norsavioDoc.getUserId());
        if(norsavioUser == null || TextUtils.isEmpty(norsavioUser.getUnionID())) return;
        // The range begins one byte before start, so for start > 0 the first character received is
        // the last one already known. For example, start 100 requests from byte 99 onward. An end
        // not above start, such as -1, reads to the end of the object.
        HuaweiObsUtils.downRange(context, "data", "history", "data.history/" + norsavioUser.getUnionID() + "/" + norsavioDoc.getKey() + ".JSON", start > 0 ? start - 1 : start, end > start ? end - 1 : -1, new OBSResultHandleCallback(){
            @Override
            public void onSuccess(GenericRequest obsRequest, Object obsResult) {
                // isProcess records whether the body had a recognised shape and was passed on for
                // import or append.
                boolean isProcess = false;
                if(obsResult != null){
                    ObsObject ObsObject = (ObsObject) obsResult;
                    if(ObsObject.getObjectContent() != null){
                        InputStream inputStream = ObsObject.getObjectContent();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[2048];
                        int nRead;
                        try {
                            while ((nRead = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, nRead);
                            }
                            String hisString = new String(outputStream.toByteArray());
                            if(!TextUtils.isEmpty(hisString)){
                                // start 0 means nothing is known locally, so the whole object is
                                // imported as it stands.
                                if(start == 0){
                                    isProcess = true;
                                    importHistoryText(context, docKey, hisString, start, historyVersion, index, count, onDataHandleListener);
                                }else{
                                    // A single character means only the already-known last byte
                                    // came back. With no new records, the pending record is
                                    // appended at start, or else the local page is returned.
                                    if(hisString.length() == 1){
                                        isProcess = true;
                                        if(historyVersion != null){//有待追加的历史记录
                                            appendHistoryRecord(context, docKey, historyVersion, start);
                                        }else if(onDataHandleListener != null){
                                            if(index >= 0 && count > 0){
                                                onDataHandleListener.onSuccess(DaoManager.getInstance(context).listHistoryDocs(norsavioDoc.getId(), index, count));
                                            }
                                        }
                                    }else if(hisString.indexOf(",") == 1){
                                        // Reached when the second character is a comma, meaning
                                        // fresh comma-separated records follow the known byte.
                                        isProcess = true;
                                        importHistoryText(context, docKey, hisString, start, historyVersion, index, count, onDataHandleListener);
                                    }
                                }
                            }else{//记录为空
                                // An empty body is treated like the single-character case: the
                                // object has nothing new.
                                if(historyVersion != null){//有待追加的历史记录
                                    appendHistoryRecord(context, docKey, historyVersion, start);
                                }else if(onDataHandleListener != null){
                                    if(index >= 0 && count > 0){
                                        onDataHandleListener.onSuccess(DaoManager.getInstance(context).listHistoryDocs(norsavioDoc.getId(), index, count));
                                    }
                                }
                            }
                        } catch (IOException e) {
                            //忽略错误
                        } finally {
                            // The stream is closed whether or not reading failed. A read error
                            // leaves isProcess false.
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                // When the body had neither shape, the listener gets code 400, but only if no
                // record was pending and a page was requested. A pending record is not appended on
                // this path.
                if(!isProcess && historyVersion == null){
                    if(onDataHandleListener != null && index >= 0 && count > 0){
                        onDataHandleListener.onError(400, null);
                    }
                }
            }
            @Override
            public void onError(int errorCode, GenericRequest obsRequest, Exception e) {
                switch (errorCode){
                    // 504 is handled like an empty history. A pending record is appended at offset
                    // 0 with no leading comma; otherwise the local page is returned.
                    case 504:
                        if(historyVersion != null){//有待追加的历史记录
                            appendHistoryRecord(context, docKey, historyVersion, 0);
                        }else{
                            if(onDataHandleListener != null && index >= 0 && count > 0){
                                onDataHandleListener.onSuccess(DaoManager.getInstance(context).listHistoryDocs(norsavioDoc.getId(), index, count));
                            }
                        }
                        break;
                    default:
                        // Other errors reach the listener only when no record is pending and a
                        // page was requested (index >= 0 and count > 0). A pending record is
                        // dropped.
                        if(historyVersion == null){
                            if(onDataHandleListener != null && index >= 0 && count > 0){
                                onDataHandleListener.onError(errorCode, e);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 导入数据文件历史数据
     * @param context 上下文
     * @param docKey 文档KEY
     * @param hisString  历史文档记录字符串
     * @param start 开始位置偏移
     * @param historyVersion 当前记录段数据
     * @param index 历史开始序列
     * @param count 记录数量
     * @param onDataHandleListener 数据处理监听
     *
     */
    public static void importHistoryChunk(Context context, String docKey, String hisString, long start, Map<String, Object> historyVersion, int index, int count, OnDataHandleListener onDataHandleListener){
        // A failed guard, or a chunk that is empty after trimming, returns without calling the
        // listener and without the pending append.
        if(context == null || TextUtils.isEmpty(docKey) || TextUtils.isEmpty(hisString) || start < 0L) return;
        NorsavioDoc norsavioDoc = DaoManager.getInstance(context).getDocByKey(docKey);
        if(norsavioDoc == null) return;
        // For start > 0 the first two characters are the already-known byte and the separating
        // comma, so they are cut before splitting.
        if(start > 0) hisString = hisString.substring(2);
        if(TextUtils.isEmpty(hisString)) return;
        List<Map> historyVersions = new ArrayList<>();
        // Records are separated by commas. Each is AES-decrypted with the doc key and parsed as
        // JSON, and a record that fails either step is skipped without stopping the rest.
        String[] historyStringArray = hisString.split(",");
        if(historyStringArray != null && historyStringArray.length > 0){
            for(String planHistory : historyStringArray){
                if(!TextUtils.isEmpty(planHistory)){
                    try {
                        String historyRecord = AesUtils.decrypt(docKey, planHistory);
                        if(!TextUtils.isEmpty(historyRecord)){
                            Gson gson = new Gson();
                            Map historyVersionMap = gson.fromJson(historyRecord, Map.class);
                            if(historyVersionMap != null){
                                historyVersions.add(historyVersionMap);
                            }
                        }
                    } catch (Exception e) {
                        //忽略错误项
                    }
                }
            }
        }
        if(historyVersions.size() > 0){
            for(Map hisVersion : historyVersions){
                // Records lacking p or t are skipped; the rest become history rows through
                // getOrCreateHistoryDoc.
                if(hisVersion != null && hisVersion.containsKey("p") && hisVersion.containsKey("t")){
                    String name = hisVersion.containsKey("n") ? hisVersion.get("n").toString() : "";
                    String message = hisVersion.containsKey("m") ? hisVersion.get("m").toString() : "";
                    // Gson parses JSON numbers as Double, so p, v and t are read through Double
                    // and narrowed; for example, 17.0 becomes 17.
                    Long position = Double.valueOf(hisVersion.get("p").toString()).longValue();
                    int version = hisVersion.containsKey("v") ? Double.valueOf(hisVersion.get("v").toString()).intValue() : 0;
                    Long timestamp = Double.valueOf(hisVersion.get("t").toString()).longValue();
                    DaoManager.getInstance(context).getOrCreateHistoryDoc(name, message, position, version, timestamp, norsavioDoc.getId());
                }
            }
        }
        // newStart is the object length now known. Example: start 100 downloads X,abc,def (9
        // characters) from byte 99. After trimming, abc,def is 7 characters, so newStart = 100 + 7
        // + 1 = 108, which equals 99 + 9. For start 0 the text length is used directly.
        long newStart = start + hisString.length() + (start > 0L ? 1 : 0);
        //更新数据文件历史当前已保存长度
        DaoManager.getInstance(context).updateDocInfoLong(norsavioDoc.getId(), newStart);
        //处理后续事宜
        if(historyVersion != null){//有待追加的历史记录
            // The pending record is appended right after the imported data, so its leading comma
            // follows the last record.
            appendHistory(context, docKey, historyVersion, newStart);
        }else if(onDataHandleListener != null){
            if(index >= 0 && count > 0){
                onDataHandleListener.onSuccess(DaoManager.getInstance(context).listHistoryDocs(norsavioDoc.getId(), index, count));
            }
        }
    }

    /**
     * 历史记录段
     * @param context 上下文
     * @param docKey 文档KEY
     * @param historyVersion 历史记录
     * @param start 开始位置偏移
     *
     */
    public static void appendHistoryRecord(Context context, String docKey, Map<String, Object> historyVersion, long start){
        // Forwards every argument unchanged to appendHistory.
        appendHistory(context, docKey, historyVersion, start);
    }


    /**
     * 历史记录段
     * @param context 上下文
     * @param docKey 文档KEY
     * @param historyVersion 历史记录
     * @param start 开始位置偏移
     *
     */
    public static void appendHistory(Context context, String docKey, Map<String, Object> historyVersion, long start){
        // A missing doc, user or union ID ends the call, and no callback reports it.
        if(context == null || TextUtils.isEmpty(docKey) || historyVersion == null) return;
        NorsavioDoc norsavioDoc = DaoManager.getInstance(context).getDocByKey(docKey);
        if(norsavioDoc != null && norsavioDoc.getUserId() > 0L){
            NorsavioUser norsavioUser = DaoManager.getInstance(context).getUserById(norsavioDoc.getUserId());
            if(norsavioUser != null && !TextUtils.isEmpty(norsavioUser.getUnionID())){
                // The same object key, data.history/<unionID>/<docKey>.JSON, is read by
                // downloadHistoryRange.
                String objKey = "data.history/" + norsavioUser.getUnionID() + "/" + docKey + ".JSON";
                Gson gson = new Gson();
                String historyRecordJson = gson.toJson(historyVersion);
                // Each record is JSON encrypted with the doc key, which is the reverse of the
                // decrypt step in importHistoryChunk.
                String encryptJsonStr = AesUtils.encrypt(docKey, historyRecordJson);
                // A comma is prepended only when start > 0, so the first record in the object has
                // none, which matches the split in importHistoryChunk. The bytes are written at
                // offset start, so start must equal the object's current length for the records to
                // stay correctly separated.
                HuaweiObsUtils.appendUpload(context, "data", "history", objKey, ((start > 0L ? "," : "") + encryptJsonStr).getBytes(StandardCharsets.UTF_8), start, new OBSResultHandleCallback(){
                    @Override
                    public void onSuccess(GenericRequest obsRequest, Object obsResult) {
                        if(obsResult != null){
                            // The next append position reported by OBS is stored through
                            // updateDocInfoLong, as importHistoryChunk does with newStart. A
                            // failed append leaves the stored length unchanged.
                            AppendObjectResult result = (AppendObjectResult) obsResult;
                            //更新数据文件历史当前已保存长度
                            DaoManager.getInstance(context).updateDocInfoLong(norsavioDoc.getId(), result.getNextPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * 导入历史段记录入库
     * @param context 上下文
     * @param docKey 文档KEY
     * @param hisString  历史文档记录字符串
     * @param historyVersion 当前记录段数据
     * @param index 历史开始序列
     * @param count 记录数量
     * @param onDataHandleListener 数据处理监听
     *
     */
    public static void importHistoryText(Context context, String docKey, String hisString, long start, Map<String, Object> historyVersion, int index, int count, OnDataHandleListener onDataHandleListener){
        // Forwards every argument unchanged to importHistoryChunk.
        importHistoryChunk(context, docKey, hisString, start, historyVersion, index, count, onDataHandleListener);
    }

    /**
     * 加载历史记录段
     * @param context 上下文
     * @param docKey 文档KEY
     * @param start 开始段
     * @param end 结束段
     * @param onDataHandleListener 数据处理监听
     */
    public static void loadHistoryRange(Context context, String docKey, long start, long end, Map<String, Object> historyVersion, int index, int count, OnDataHandleListener onDataHandleListener){
        // Forwards every argument unchanged to downloadHistoryRange.
        downloadHistoryRange(context, docKey, start, end, historyVersion, index, count, onDataHandleListener);
    }

    /**
     * 加载文档数据
     *
     * @param context 上下文
     * @param docId 文档ID
     * @param index 历史开始序列
     * @param count 记录数量
     * @param onDataHandleListener 数据处理监听
     */
    public static void loadDocData(Context context, long docId, int index, int count, OnDataHandleListener onDataHandleListener){
        // index must be at least 0 and count above 0. Invalid input or a missing doc returns
        // without calling the listener.
        if(context == null || docId <= 0L || index < 0 || count <= 0 || onDataHandleListener == null) return;
        NorsavioDoc norsavioDoc = DaoManager.getInstance(context).getDocById(docId);
        if(norsavioDoc == null) return;
        // Only the first page (index 0) of a document with a positive cloud id syncs the remote
        // history first. Later pages, or documents without a cloud id, read local rows directly.
        // Example: index 0 and count 20 download and import new records, then list index 0, count
        // 20.
        if(index <= 0 && norsavioDoc.getCloudId() != null && norsavioDoc.getCloudId() > 0L){
            NorsavioDocInfo norsavioDocInfo = DaoManager.getInstance(context).getDocInfoByDocId(docId);
            if(norsavioDocInfo == null) return;
            NorsavioUser norsavioUser = DaoManager.getInstance(context).getUserById(norsavioDoc.getUserId());
            if(norsavioUser == null || TextUtils.isEmpty(norsavioUser.getUnionID())) return;
            // No pending record is passed, so after the import the listener receives
            // listHistoryDocs(docId, index, count), or an error code on failure.
            downloadHistoryRange(context, norsavioDoc.getKey(), norsavioDocInfo.getVersion() != null ? norsavioDocInfo.getVersion() : 0L, -1L, null, index, count, onDataHandleListener);
        }else{
            onDataHandleListener.onSuccess(DaoManager.getInstance(context).listHistoryDocs(docId, index, count));
        }
    }

    /**
     * 清理缓存图片
     *
     * @param context 上下文
     * @param imagesOssCacheKey 缓存标识
     */
    public static void cleanupCachedImages(Context context, String imagesOssCacheKey){
        if(context == null || TextUtils.isEmpty(imagesOssCacheKey)) return;
        // The context is copied into a local so the background thread can use it.
        Context self = context;
        // The cache read, file deletion and remote delete run on a new thread, so the caller
        // returns before any of them is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imagesCacheJson = DiskLruCacheUtils.read(self, imagesOssCacheKey);
                if(!TextUtils.isEmpty(imagesCacheJson)){
                    List<String> cloudImageKeysList = new ArrayList<>();
                    // The cached JSON is a list of maps. Each map needs key (a doc key) and
                    // ids_key (a list of image names) to be processed.
                    List<Map> imagesList = (List<Map>)new Gson().fromJson(imagesCacheJson, new TypeToken<List<Map>>(){}.getType());
                    if(imagesList != null && imagesList.size() > 0){
                        for (Map imagesMap : imagesList){
                            if(imagesMap != null && imagesMap.containsKey("key") && imagesMap.containsKey("ids_key")){
                                String docKey = imagesMap.get("key").toString();
                                List<String> imagesCacheList = (List<String>)imagesMap.get("ids_key");
                                if(!TextUtils.isEmpty(docKey) && imagesCacheList != null && imagesCacheList.size() > 0){
                                    // Local files are deleted for every listed image, even when
                                    // the doc or its user can no longer be found.
                                    DataHandleUtils.deleteImages(self, imagesCacheList);
                                    NorsavioDoc doc = DaoManager.getInstance(self).getDocByKey(docKey);
                                    if(doc != null && doc.getUserId() != null && doc.getUserId() > 0L){
                                        NorsavioUser user = DaoManager.getInstance(self).getUserById(doc.getUserId());
                                        if(user != null && !TextUtils.isEmpty(user.getUnionID())){
                                            for (String imageKey : imagesCacheList) {
                                                // Only names ending in .BASE64 get a remote key,
                                                // built as img.base64/<unionID>/<docKey>/<name>.
                                                if(imageKey.endsWith(".BASE64")){
                                                    cloudImageKeysList.add("img.base64/" + user.getUnionID() + "/" + docKey + "/" + imageKey);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // When nothing remote is left, the cache entry is cleared at once. Otherwise
                    // it is cleared only after the remote delete succeeds, so a failure leaves the
                    // list in place for the next run.
                    if(cloudImageKeysList.size() > 0){
                        DataHandleUtils.deleteCachedRemoteImages(self, cloudImageKeysList, imagesOssCacheKey);
                    }else{
                        DiskLruCacheUtils.write(self, imagesOssCacheKey, "");
                    }
                }
            }
        }).start();
    }

    /**
     * 删除图片
     *
     * @param context 上下文
     * @param ossImages 图片标识
     */
    public static void deleteImages(Context context, List<String> ossImages){
        // Forwards to deleteLocalImageFiles.
        deleteLocalImageFiles(context, ossImages);
    }

    /**
     * 删除云端缓存图片
     *
     * @param context 上下文
     * @param ossImages 图片标识
     * @param imagesOssCacheKey 缓存标识
     */
    public static void deleteCachedRemoteImages(Context context, List<String> ossImages, String imagesOssCacheKey){
       // Forwards to deleteRemoteImages.
       deleteRemoteImages(context, ossImages, imagesOssCacheKey);
    }

    /**
     * 删除本地图片文件
     *
     * @param context 上下文
     * @param ossImages 删除的文件标识
     *
     */
    public static void deleteLocalImageFiles(Context context, List<String> ossImages){
        // Empty names are skipped, and each candidate path is deleted only if it exists as a file.
        if(ossImages == null || ossImages.size() == 0) return;
        String imageCompressPath = context.getFilesDir().getPath() + "/assets/norsavio/images/compress/";
        String imageNetworkPath = context.getFilesDir().getPath() + "/assets/norsavio/images/network/";
        String imageBase64DataPath = context.getFilesDir().getPath() + "/assets/norsavio/images/base64/data/";
        String imageBase64PdfPath = context.getFilesDir().getPath() + "/assets/norsavio/images/base64/pdf/";
        String imageAesPath = context.getFilesDir().getPath() + "/assets/norsavio/images/base64/aes/";
        for (String name : ossImages){
            if(!TextUtils.isEmpty(name)){
                String compress = "";
                String network = "";
                String dataFile = "";
                String pdfFile = "";
                String aesFile = "";
                // The suffix decides which variants are removed. a.png.BASE64 removes
                // compress/a.png and the base64/data, base64/pdf and base64/aes copies named
                // a.png.BASE64. a.png removes compress/a.png, network/a.png, and the base64/data
                // and base64/pdf copies named a.png.BASE64.
                boolean isBase64 = name.endsWith(".BASE64");
                if(isBase64){
                    compress = imageCompressPath + name.replace(".BASE64", "");
                    dataFile = imageBase64DataPath + name;
                    pdfFile = imageBase64PdfPath + name;
                    aesFile = imageAesPath + name;
                }else{
                    compress = imageCompressPath + name;
                    network = imageNetworkPath + name;
                    dataFile = imageBase64DataPath + name + ".BASE64";
                    pdfFile = imageBase64PdfPath + name + ".BASE64";
                }
                if(!TextUtils.isEmpty(compress) && FileUtils.isFile(compress)){
                    FileUtils.deleteFile(compress);
                }
                if(!TextUtils.isEmpty(network) && FileUtils.isFile(network)){
                    FileUtils.deleteFile(network);
                }
                if(!TextUtils.isEmpty(dataFile) && FileUtils.isFile(dataFile)){
                    FileUtils.deleteFile(dataFile);
                }
                if(!TextUtils.isEmpty(pdfFile) && FileUtils.isFile(pdfFile)){
                    FileUtils.deleteFile(pdfFile);
                }
                if(!TextUtils.isEmpty(aesFile) && FileUtils.isFile(aesFile)){
                    FileUtils.deleteFile(aesFile);
                }
            }
        }
    }

    /**
     * 删除远程文件
     *
     * @param context 上下文
     * @param ossImages 删除的文件标识
     * @param imagesOssCacheKey 缓存标识
     *
     */
    public  static void deleteRemoteImages(Context context, List<String> ossImages, String imagesOssCacheKey){
        if(ossImages == null || ossImages.size() == 0) return;
        // Without an STS token for img.base64, nothing is deleted and the cache entry is kept.
        AliOssStsTokenBean aliOssStsTokenBean = TokenUtils.getAliOssStsToken(context,"img.base64");
        if(aliOssStsTokenBean == null) return;
        // All keys go in one batch delete. Only onSuccess is handled, so on failure the cache
        // entry stays as it was.
        AliOssUtils.deletes(context,"img.base64",aliOssStsTokenBean, ossImages, new OSSResultHandleCallback(){
            @Override
            public void onSuccess(OSSRequest ossRequest, OSSResult ossResult) {
                if(!TextUtils.isEmpty(imagesOssCacheKey)){
                    DiskLruCacheUtils.write(context, imagesOssCacheKey, "");
                }
            }
        });
    }

    /**
     * 删除数据文件
     *
     * @param context 上下文
     * @param fileName 文件名称
     *
     */
    public static void deleteDataFile(Context context, String fileName){
        // Removes only the local data file; the backup object and the history copy remain.
        if(context == null || TextUtils.isEmpty(fileName)) return;
        String dataBackupPath = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        String dataFilePath = dataBackupPath + fileName + ".JSON";
        if(FileUtils.isFile(dataFilePath)){
            FileUtils.deleteFile(dataFilePath);
        }
    }

    /**
     * 删除备份文件
     *
     * @param context 上下文
     * @param userId 用户ID
     * @param fileName 文件名称
     *
     */
    public static void deleteBackup(Context context, String userId, String fileName){
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(fileName)) return;
        // Builds the same key as uploadDataBackup. It matches only when userId is the user's union
        // ID, which is what removeDocument passes.
        String objKey = "data.mkey/" + userId + "/" + fileName + ".JSON";
        List<String> objKeys = new ArrayList<>();
        objKeys.add(objKey);
        // A plain callback is passed, so the outcome is not reported back to the caller.
        HuaweiObsUtils.deletes(context, "data", "backups", objKeys, new OBSResultHandleCallback());
    }

    /**
     * 文档记录删除处理
     * @param context 上下文
     * @param docKey 文档KEY
     * @param docName 文档名称
     * @param docType 文档类型
     *
     */
    public static void removeDocument(Context context, String docKey, String docName, int docType){
        // Nothing changes when the doc, its user, or the user's union ID is missing.
        if(TextUtils.isEmpty(docKey)) return;
        NorsavioDoc doc = DaoManager.getInstance(context).getDocByKey(docKey);
        if(doc == null) return;
        NorsavioUser user = DaoManager.getInstance(context).getUserById(doc.getUserId());
        if(user == null || TextUtils.isEmpty(user.getUnionID())) return;
        // The remote backup is named by the doc's mkey, not by a save's file name.
        if(!TextUtils.isEmpty(doc.getMkey())){
            deleteBackup(context, user.getUnionID(), doc.getMkey());
        }
        // After the backup delete is requested, the row's name and type are set to the given
        // values.
        DaoManager.getInstance(context).updateDocNameAndType(doc.getId(), docName, docType);
    }

}
