/*
 * Calls the Qiniu server-side SDK directly from the app with an access key and secret key.
 * delFiles deletes a list of keys from one bucket in a single batch request, and getToken signs
 * upload tokens that QiniuUpload passes to the uploader. The constants give the image host base
 * and the imageView suffixes that ask Qiniu for resized renditions, for example a 150x150 crop for
 * covers.
 */
package org.privevio.lib.utils;

import com.longtu.base.util.StringUtils;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.model.BatchStatus;
import com.qiniu.util.Auth;

public class QiniuUtils {

    public static final String imgBaseUrl = "http://img.notes.example/";

    public static final String COVERSUFFIX = "?imageView2/1/w/150/h/150";
    public static final String MPCOVERSUFFIX = "?imageView2/1/w/320/h/256";
    public static final String EDITIMGSUFFIX = "?imageView/2/w/750";

    public static final int IMGTYPE = 1;
    public static final int WLTYPE = 2;

    /**
     * 2678400 seconds is 31 days (31 × 86400).
     */
    public static final int RECORDTOMEDIFF = 2678400; // 一个月

    /**
     * 删除七牛云文件
     **/
    public static BatchStatus[] delFiles(String ACCESS_KEY, String SECRET_KEY, String qiniuBucketName, String[] keys) {
        // Region.region0() fixes the storage zone, so the bucket has to be in that zone for the
        // batch call to reach it.
        Configuration cfg = new Configuration(Region.region0());
        Auth auth = Auth.create(ACCESS_KEY, SECRET_KEY);
        BucketManager bucketManager = new BucketManager(auth, cfg);
        try {
            BucketManager.BatchOperations batchOperations = new BucketManager.BatchOperations();
            batchOperations.addDeleteOp(qiniuBucketName, keys);
            Response response = bucketManager.batch(batchOperations);
            // The batch response is parsed into one BatchStatus per operation; any QiniuException,
            // including an error response, returns null rather than a partial array.
            BatchStatus[] batchStatusList = response.jsonToObject(BatchStatus[].class);
            return batchStatusList;
        } catch (QiniuException e) {
            return null;
        }
    }

    /**
     * 获取七牛云Token
     **/
    public static String getToken(String ACCESS_KEY, String SECRET_KEY, String qiniuBucketName, String key) {
        String AI_KEY_VALUE = ACCESS_KEY;
        String AI_KEY_SECRET = SECRET_KEY;
        Auth auth = Auth.create(AI_KEY_VALUE, AI_KEY_SECRET);
        // An empty or null key gives a token valid for any key in the bucket, which UploadImage
        // uses; a non-empty key gives a token that only allows uploading to that exact key.
        return StringUtils.isEmpty(key) ? auth.uploadToken(qiniuBucketName) : auth.uploadToken(qiniuBucketName, key);
    }
}
