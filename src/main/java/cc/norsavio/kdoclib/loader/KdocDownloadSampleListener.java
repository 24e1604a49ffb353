package cc.norsavio.kdoclib.loader;

import com.liulishuo.filedownloader.FileDownloadSampleListener;

/**
 * Download listener of the kdoc screens; they override completed and error.
 */
public class KdocDownloadSampleListener extends FileDownloadSampleListener {
}
