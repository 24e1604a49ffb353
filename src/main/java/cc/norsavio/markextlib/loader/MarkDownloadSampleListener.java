/*
 * Gives empty implementations of every FileDownloader callback, so a caller such as
 * downloadScript's user overrides only the events it needs.
 */
package cc.norsavio.markextlib.loader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * @description: 示例加载监听
 */
public class MarkDownloadSampleListener extends FileDownloadListener {

    @Override
    public void completed(BaseDownloadTask task) {
    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void warn(BaseDownloadTask task) {
    }

}
