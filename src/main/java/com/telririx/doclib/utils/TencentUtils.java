/*
 * Uploads one local file to a cloud object storage bucket through the COS transfer API. upload()
 * turns an encrypted string pair into two credential parts and builds a CosXmlService and a
 * TransferManager from them. It then starts an upload keyed by package name and file name, and
 * attaches listeners that only write to the log. The service, manager and task are kept in static
 * fields, so each call replaces the ones from the previous call.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.util.Log;

import com.longtu.base.util.StringUtils;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

public class TencentUtils {

    /**
     * Overwritten on every upload call, so only the most recent service, manager and task stay
     * referenced here.
     */
    private static TransferManager transferManager;
    private static CosXmlService cosXmlService;
    private static COSXMLUploadTask cosxmlTask;

    public static void upload(Context context, String filePath, String fileName) {

        try {
            String keyID = NativeUtils.toDecrypt(
                    "AKIDRcW9WecOvDG3btwjHYaMs9ICqEMFtGM",
                    "sThzx3QUtsZFQLp94jLQU9oP5TO0LUZ1H");
            // Nothing is uploaded if decryption yields null or an empty string.
            if (StringUtils.isEmpty(keyID)) return;

            // Decrypted value holds "secretId,secretKey"
            String[] id = keyID.split(",");
            // The decrypted text must split into at least two comma-separated parts; anything
            // after the second part is ignored.
            if(id.length < 2) return;

            cosXmlService = CosServiceFactory.getCosXmlService(context, "ap-nanjing", id[0], id[1], true);

            //初始化 TransferConfig，这里使用默认配置
            TransferConfig transferConfig = new TransferConfig.Builder().build();

            //初始化transferManager
            transferManager = new TransferManager(cosXmlService, transferConfig);

            String bucket = "example-err-txt-0000000000";

            //上传对象
            cosxmlTask = transferManager.upload(bucket, context.getPackageName() + "/" + fileName,
                    filePath, null);

            cosxmlTask.setTransferStateListener(new TransferStateListener() {
                @Override
                public void onStateChanged(TransferState state) {

                }
            });
            // Progress reports the bytes sent so far against the total, both as longs.
            cosxmlTask.setCosXmlProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long complete, long target) {
                    Log.e("onProgress", complete + "--" + target);
                }
            });
            cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                    Log.e("onProgress", "onSuccess");
                }

                @Override
                public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    Log.e("onProgress", "onFail");
                }
            });
        } catch (Exception e) {

        }
    }
}
