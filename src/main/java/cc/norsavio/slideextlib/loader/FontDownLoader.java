/*
 * Downloads font files in parallel into a staging folder under the app's files directory, then
 * copies each finished font into the font folder. downloadFonts filters the URLs and
 * enqueueDownloads turns the ones left into tagged tasks. When no listener is passed,
 * sampleListener catches each completion and calls installFont, which copies through moveToFontDir
 * and deletes the staged file. The static fontDir is the state these methods share: it is set from
 * the context on first use, and moveToFontDir does nothing while it is empty.
 */
package cc.norsavio.slideextlib.loader;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.slideextlib.bean.FileDownBean;
import cc.norsavio.slideextlib.config.SlideConfig;
import cc.norsavio.utilslib.utils.FileUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class FontDownLoader {

    /**
     * Install destination, ending in a slash. Once set it is kept, so a later context does not
     * change it.
     */
    public static String fontDir;

    public static void installFont(String path) {
        FontDownLoader.moveToFontDir(path);
    }

    /**
     * Used only when the caller passes no listener. A caller-supplied listener replaces it, and
     * fonts are then installed only if that listener calls installFont itself.
     */
    public static FileDownloadSampleListener sampleListener = new FileDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            if (task != null && task.getTag() != null) {
                try {
                    String tag = task.getTag().toString();
                    // Only tasks with the FONT type are installed; for example, tag "FONT:3"
                    // passes. Tasks of any other type finish without being moved.
                    if (!TextUtils.isEmpty(tag) && tag.startsWith(SlideConfig.FONT_TYPE + ":") && !TextUtils.isEmpty(task.getPath())) {
                        FontDownLoader.installFont(task.getPath());
                    }
                } catch (Exception e) {
                    // a font that cannot be moved is simply skipped
                }
            }
        }
    };

    public static void enqueueDownloads(List<FileDownBean> downBeans, Context context, FileDownloadListener listener) {
        if (TextUtils.isEmpty(fontDir)) fontDir = context.getFilesDir().getPath() + "/assets/norsavio/slide/fonts/";
        FileDownloader.setup(context);
        List<BaseDownloadTask> tasks = new ArrayList<>();
        int size = downBeans.size();
        for (int i = 0; i < size; i += 1) {
            // Null beans are skipped, but i still counts them, so tags keep the list position:
            // beans [a, null, b] give tags ending ":0" and ":2". The identity encoding header asks
            // the server not to compress the body.
            if (downBeans.get(i) != null)
                tasks.add(FileDownloader.getImpl().create(downBeans.get(i).getUrl())
                        .addHeader("Accept-Encoding", "identity")
                        .setTag(downBeans.get(i).getType() + ":" + i)
                        .setPath(downBeans.get(i).getBasePath() + downBeans.get(i).getFileName()));
        }
        // The tasks run together rather than in sequence. Each failed task is retried once before
        // it is reported as an error.
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(listener == null ? sampleListener : listener);
        queueSet.setAutoRetryTimes(1);
        queueSet.downloadTogether(tasks);
        queueSet.start();
    }

    public static void downloadFonts(List<String> fonts, Context context, FileDownloadListener listener) {
        // Fonts land in this staging folder first, and only the copy step places them in fontDir.
        String downDir = context.getFilesDir().getPath() + "/assets/norsavio/slide/fonts/down/";
        if (TextUtils.isEmpty(fontDir)) fontDir = context.getFilesDir().getPath() + "/assets/norsavio/slide/fonts/";
        if (fonts != null && fonts.size() > 0) {
            if (!FileUtils.isDirectory(downDir))
                FileUtils.createParentDir(downDir);
            int size = fonts.size();
            List<FileDownBean> downBeans = new ArrayList<>();
            for (int i = 0; i < size; i += 1) {
                if (!TextUtils.isEmpty(fonts.get(i))) {
                    // The file name is the text after the last slash. URLs with no slash past
                    // position 0 are skipped, and fonts whose name already exists in fontDir are
                    // not downloaded again. Duplicate URLs are not filtered, so each would get its
                    // own task with the same target path.
                    int index = fonts.get(i).lastIndexOf("/");
                    if (index > 0) {
                        String fontName = fonts.get(i).substring(index + 1);
                        if (!FileUtils.isFile(fontDir + fontName)) {
                            FileDownBean downBean = new FileDownBean();
                            downBean.setType(SlideConfig.FONT_TYPE);
                            downBean.setUrl(fonts.get(i));
                            downBean.setBasePath(downDir);
                            downBean.setFileName(fontName);
                            downBeans.add(downBean);
                        }
                    }
                }
            }
            // Nothing is started when every entry was skipped.
            if (downBeans.size() > 0) FontDownLoader.enqueueDownloads(downBeans, context, listener);
        }
    }

    /**
     * Does nothing when path or fontDir is empty. For example, a staged ".../fonts/down/A.woff2"
     * is copied to fontDir + "A.woff2", replacing any older file of that name.
     */
    public static void moveToFontDir(String path) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fontDir)) {
            if (!FileUtils.isDirectory(fontDir))
                FileUtils.createParentDir(fontDir);
            int index = path.lastIndexOf("/");
            if (index > 0) {
                String fontName = path.substring(index + 1);
                String copyPath = fontDir + fontName;
                if (FileUtils.isFile(copyPath)) FileUtils.deleteFile(copyPath);
                // The staged file is deleted only after a successful copy, so a failed copy leaves
                // it in the down folder.
                if (FileUtils.copyFile(path, copyPath)) {
                    FileUtils.deleteFile(path);
                }
            }
        }
    }

}
