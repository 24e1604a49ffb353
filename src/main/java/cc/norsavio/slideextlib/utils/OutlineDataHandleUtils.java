/*
 * Merges an outline document's saved data and settles a change-save event. handleSaveEvent acts
 * only on CHANGE events that have a doc key and a listener. It calls mergeOutlineData, which reads
 * the disk-cache copy and the JSON file named after the doc key, keeps the newer copy, encrypts
 * its mark and writes it under a fresh name stored on the event. handleSaveEvent then detects that
 * new name, deletes the file the database record points to, and either records the name and
 * reports success, or passes a pending event to the backup upload.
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
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.google.gson.Gson;

/**
 * 大纲文件处理工具类
 */
public class OutlineDataHandleUtils {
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
        if (saveEvent.getType() != SaveEventMsg.Type.CHANGE) {
            return;
        }

        // 合并大纲数据
        String prevFileName = saveEvent.getFileName();
        mergeOutlineData(context, saveEvent);
        // The merge sets a new file name only when it found data and wrote it, so an unchanged
        // name means nothing was written and the old file must stay.
        boolean written = !TextUtils.equals(prevFileName, saveEvent.getFileName());

        // 删除旧数据文件
        NorsavioDoc doc = DaoManager.getInstance(context).getDocByKey(saveEvent.getDocKey());
        // The record's mkey is taken as the previous data file; it is removed only after a
        // replacement has been written.
        if (written && null != doc && !TextUtils.isEmpty(doc.getMkey())) {
            DataHandleUtils.deleteDataFile(context, doc.getMkey());
        }

        // 上传事件处理结果
        if (!saveEvent.isPending()) {
            // Only a non-pending event updates the record with the new file name and version here;
            // a pending one goes to the backup upload instead.
            if (written && null != doc) {
                DaoManager.getInstance(context).updateDocNameAndType(doc.getId(), saveEvent.getFileName(), saveEvent.getVersion());
            }
            mListener.onSuccess(saveEvent);
        } else {
            DataHandleUtils.uploadDataBackup(context, saveEvent, mListener);
        }
    }

    /**
     * 合并大纲数据
     *
     * @param context 上下文
     * @param event 保存事件
     */
    public static void mergeOutlineData(Context context, SaveEventMsg event) {
        // 读取磁盘缓存中的数据
        String result = DiskLruCacheUtils.read(context, event.getDocKey());
        // 读取file文件中的数据
        String baseDir = context.getFilesDir().getPath() + "/assets/norsavio/data/data/";
        // The file copy is keyed by the doc key, while the merged output gets a generated name, so
        // the two never share a path by construction.
        String path = baseDir + event.getDocKey() + ".JSON";
        String fileResult = "";
        if (FileUtils.isFile(path)) {
            fileResult = FileUtils.readFile(path, "UTF-8").toString();
        }

        // 解析数据
        OutlineDataBean diskData = null;
        if (!TextUtils.isEmpty(result)) {
            diskData = new Gson().fromJson(result, OutlineDataBean.class);
        }
        OutlineDataBean fileData = null;
        if (!TextUtils.isEmpty(fileResult)) {
            fileData = new Gson().fromJson(fileResult, OutlineDataBean.class);
        }

        // 获取最新保存的数据
        OutlineDataBean outlineDataBean = diskData;
        if (null != outlineDataBean) {
            // The event version is set on the disk copy before the comparison, so if the file copy
            // wins it keeps its own stored version.
            outlineDataBean.setVer(event.getVersion());

            // On equal timestamps the file copy wins: disk 100 and file 100 picks the file, while
            // disk 101 and file 100 picks the disk copy.
            if (null != fileData && outlineDataBean.getTimeStamp() <= fileData.getTimeStamp()) {
                outlineDataBean = fileData;
            }
        } else {
            if (null != fileData) {
                outlineDataBean = fileData;
            }
        }

        // 将最新的保存数据写入json文件
        if (null != outlineDataBean) {
            // Only a non-empty mark is encrypted, with the doc key as the key.
            if (!TextUtils.isEmpty(outlineDataBean.getMark())) {
                outlineDataBean.setMark(AesUtils.encrypt(event.getDocKey(), outlineDataBean.getMark()));
            }
            String newName = KeyUtils.generateMd5Key("OUTLINE");
            String newPath = baseDir + newName + ".JSON";
            if (FileUtils.isFile(newPath)) {
                FileUtils.deleteFile(newPath);
            }
            FileUtils.writeText(newPath, new Gson().toJson(outlineDataBean), false);
            // Setting the name on the event is the only signal handleSaveEvent gets that a new
            // file exists.
            event.setFileName(newName);
        }
    }
}
