/*
 * Gives every FileDownloader callback an empty body, so a subclass can override only the download
 * events it needs.
 */
package cc.norsavio.sheetextlib.loader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * 功能：空的实现
 * ----------------------------------------
 */

public class SheetDownloadSampleListener extends FileDownloadListener {

    @Override
    public void completed(BaseDownloadTask task) {

    }

    @Override
    public void warn(BaseDownloadTask task) {

    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    /**
     * Errors are dropped here. A subclass must override this to react to failed downloads.
     */
    @Override
    public void error(BaseDownloadTask task, Throwable e) {

    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }
}
