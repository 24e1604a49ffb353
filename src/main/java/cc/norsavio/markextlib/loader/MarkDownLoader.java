/*
 * Downloads the script file whose address is stored in preferences into the app files area and
 * remembers its local path. The file is downloaded only when it is not already on disk.
 */
package cc.norsavio.markextlib.loader;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.markextlib.utils.SharedExtMarkUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.MD5Utils;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * @description: 文档资源下载器
 */
public class MarkDownLoader {

    /**
     * This stays null until downloadScript runs. After that it keeps the first computed path for
     * the whole process.
     */
    public static String scriptPath;

    public static String getScriptPath() {
        return scriptPath;
    }

    public static void downloadScript(Context context, MarkDownloadSampleListener loadListener) {
        String downloadUrl = SharedExtMarkUtils.getVfsFontsUrl(context);
        if (TextUtils.isEmpty(scriptPath)) {
            String cacheDir = context.getFilesDir().getPath();
            String path = cacheDir + "/assets/norsavio/static/js/";
            if (!FileUtils.isDirectory(path)) {
                FileUtils.createParentDir(path);
            }
            // The file name is the MD5 of the download address, so a different stored address maps
            // to a different file. This happens only when scriptPath is still empty, so an address
            // changed later in the same process keeps the old path.
            scriptPath = path + MD5Utils.md5(downloadUrl) + ".js";
        }
        // setup runs on every call before getImpl is used.
        FileDownloader.setup(context);
        // When the file already exists, no task starts, and loadListener receives no callbacks.
        if (!FileUtils.isFile(scriptPath)) {
            FileDownloader.getImpl().create(downloadUrl)
                    .addHeader("Accept-Encoding", "identity")
                    .setPath(scriptPath)
                    .setListener(loadListener)
                    .start();
        }
    }

}
