package cc.norsavio.markextlib.loader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * @description: 示例加载监听
 */
public class MarkDownloadSampleListener extends FileDownloadListener {

    /**
     * Every callback here is empty; subclasses override only the ones they need.
     */
    @Override
    public void b(BaseDownloadTask task) {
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

    @Override
    public void h(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void k(BaseDownloadTask task) {
    }

}
