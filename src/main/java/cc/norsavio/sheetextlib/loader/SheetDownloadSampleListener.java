package cc.norsavio.sheetextlib.loader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * 功能：空的实现
 * ----------------------------------------
 */

public class SheetDownloadSampleListener extends FileDownloadListener {

    /**
     * Every callback is empty. Subclasses override only the events they need.
     */
    @Override
    public void b(BaseDownloadTask task) {

    }

    @Override
    public void k(BaseDownloadTask task) {

    }

    @Override
    public void h(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void d(BaseDownloadTask task, Throwable e) {

    }

    @Override
    public void f(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void g(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }
}
