// Stand-in for the Tencent COS XML SDK (com.tencent.cos.xml.transfer.COSXMLUploadTask), written from the project's callers; it is not the SDK's code.
// The upload never runs: a listener set on the task is told at once that it failed.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;

public class COSXMLUploadTask {
    COSXMLUploadTask() {
    }

    public void setTransferStateListener(TransferStateListener listener) {
        if (listener != null) {
            listener.onStateChanged(TransferState.FAILED);
        }
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        if (listener != null) {
            listener.onFail(null, new CosXmlClientException(-1, "Tencent COS SDK is not available"), null);
        }
    }
}
