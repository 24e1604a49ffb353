// Stand-in for the Tencent COS XML SDK (com.tencent.cos.xml.transfer.TransferManager), written from the project's callers; it is not the SDK's code.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    public TransferManager(CosXmlService cosXmlService, TransferConfig transferConfig) {
    }

    /**
     * Without the SDK nothing is sent: the returned task has already failed and says so to the listeners set on it.
     */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask();
    }
}
