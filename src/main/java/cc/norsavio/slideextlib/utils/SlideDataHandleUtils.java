/*
 * Merges a slide document's saved data and settles its save events. For a CHANGE event,
 * handleSaveEvent calls mergeSlideData, which picks the newer of the disk-cache copy and the
 * doc-key JSON file, encrypts its JSON data and writes it under a fresh name set on the event. It
 * then replaces the record's old file, reports or uploads the result, and archives finished
 * documents. A HISTORY event instead reuses the record's current file name to archive and, if
 * pending, upload a history record. clearDelIds separately clears the cached list of deleted image
 * ids.
 */
package cc.norsavio.slideextlib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.doc.base.listener.OnDataHandleListener;
import cc.norsavio.doc.base.utils.DataHandleUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.google.gson.Gson;

/**
 * 课件文件处理工具类
 */
public class SlideDataHandleUtils {
    /**
     * 处理保存事件
     *
     * @param context 上下文
     * @param saveEvent 保存事件
     * @param mListener 保存事件处理结果监听
     */
    public static void handleSaveEvent(Context context, SaveEventMsg saveEvent, OnDataHandleListener mListener) {
        if (null == saveEvent || TextUtils.isEmpty(saveEvent.getDocKey())) {
            return;
        }
        if (null == mListener) {
            return;
        }

        // Event types other than CHANGE and HISTORY are ignored.
        if (saveEvent.getType() == SaveEventMsg.Type.CHANGE) { // 文档内容变化
            // 合并内容数据
            String prevFileName = saveEvent.getFileName();
            mergeSlideData(context, saveEvent);
            // True only when the merge wrote a new file under a different name; a false value
            // keeps the existing file and record.
            boolean written = !TextUtils.equals(prevFileName, saveEvent.getFileName());

            // 删除旧数据文件
            NorsavioDoc doc = DaoManager.getInstance(context).getDocByKey(saveEvent.getDocKey());
            // The old file named by the record's mkey is deleted only after its replacement has
            // been written.
            if (written && null != doc && !TextUtils.isEmpty(doc.getMkey())) {
                DataHandleUtils.deleteDataFile(context, doc.getMkey());
            }

            // 上传事件处理结果
            if (!saveEvent.isPending()) {
                if (written && null != doc) {
                    DaoManager.getInstance(context).updateDocNameAndType(doc.getId(), saveEvent.getFileName(), saveEvent.getVersion());
                }
                mListener.onSuccess(saveEvent);
            } else {
                DataHandleUtils.uploadDataBackup(context, saveEvent, mListener);
            }

            // 文档完整
            if (saveEvent.isFinished()) {
                // 存档文档
                DataHandleUtils.archiveSaveData(context, saveEvent);

                // 上传历史记录
                if (saveEvent.isPending()) {
                    // The history upload carries the stored version number, which is 10 when none
                    // has been saved.
                    DataHandleUtils.uploadHistoryRecord(context, saveEvent, SharedExtSlideUtils.getVersion(context));
                }
            }
        } else if (saveEvent.getType() == SaveEventMsg.Type.HISTORY) { // 文档历史记录
            NorsavioDoc doc = DaoManager.getInstance(context).getDocByKey(saveEvent.getDocKey());
            if (null != doc && !TextUtils.isEmpty(doc.getMkey())) {
                // Without a record or its mkey nothing is archived. Otherwise the event is pointed
                // at the current data file, so the archive uses it rather than a newly merged
                // file.
                saveEvent.setFileName(doc.getMkey());
                // 存档文档
                DataHandleUtils.archiveSaveData(context, saveEvent);

                // 上传历史记录
                if (saveEvent.isPending()) {
                    DataHandleUtils.uploadHistoryRecord(context, saveEvent, SharedExtSlideUtils.getVersion(context));
                }
            }
        }
    }

    /**
     * 清空删除记录
     *
     * @param context 上下文
     */
    public static void clearDelIds(Context context) {
        // A null context returns at once, before the cache cleanup is called.
        if (context == null) {
            return;
        }

        // 清空已删除的图片id记录
        DataHandleUtils.cleanupCachedImages(context, "img_slide_del_ids_key");
    }

    /**
     * 合并内容数据
     *
     * @param context 上下文
     * @param event 保存事件
     */
    public static void mergeSlideData(Context context, SaveEventMsg event) {
        // 读取磁盘缓存中的数据
        String result = DiskLruCacheUtils.read(context, event.getDocKey());
        // 读取file文件中的数据
        String baseDir = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        // The input file is named after the doc key, while the output gets a generated name, so
        // reading and writing use separate paths.
        String path = baseDir + event.getDocKey() + ".JSON";
        String fileResult = "";
        if (FileUtils.isFile(path)) {
            fileResult = FileUtils.readFile(path, "UTF-8").toString();
        }

        // 解析数据
        SlideDataBean diskData = null;
        if (!TextUtils.isEmpty(result)) {
            diskData = new Gson().fromJson(result, SlideDataBean.class);
        }
        SlideDataBean fileData = null;
        if (!TextUtils.isEmpty(fileResult)) {
            fileData = new Gson().fromJson(fileResult, SlideDataBean.class);
        }

        // 获取最新保存的数据
        SlideDataBean slideDataBean = diskData;
        if (null != slideDataBean) {
            // Version, position and previous timestamp are copied from the event onto the disk
            // copy only. If the file copy wins below, it keeps its own stored values.
            slideDataBean.setVer(event.getVersion());
            slideDataBean.setPos(event.getPosition());
            slideDataBean.setPrev(event.getTimestamp());

            // Ties go to the file copy: disk 200 and file 200 picks the file, while disk 201 and
            // file 200 picks the disk copy.
            if (null != fileData && slideDataBean.getTimeStamp() <= fileData.getTimeStamp()) {
                slideDataBean = fileData;
            }
        } else {
            if (null != fileData) {
                slideDataBean = fileData;
            }
        }

        // 将最新的保存数据写入json文件
        if (null != slideDataBean) {
            // Only non-empty JSON data is encrypted, with the doc key as the key.
            if (!TextUtils.isEmpty(slideDataBean.getJsonData())) {
                slideDataBean.setJsonData(AesUtils.encrypt(event.getDocKey(), slideDataBean.getJsonData()));
            }
            String newName = KeyUtils.generateMd5Key("SLIDE");
            String newPath = baseDir + newName + ".JSON";
            if (FileUtils.isFile(newPath)) {
                FileUtils.deleteFile(newPath);
            }
            FileUtils.writeText(newPath, new Gson().toJson(slideDataBean), false);
            // Setting the name here is how handleSaveEvent learns that a new file was written.
            event.setFileName(newName);
        }
    }
}
