/*
 * Runs object storage operations on Huawei OBS: delete, batch delete, copy, metadata lookup,
 * ranged download, upload and append upload. Each one starts its own thread and reports through an
 * OBSHandleCallback. An operation first asks getToken for a usable token bean. When none is
 * cached, it fetches one through getObjectToken and calls itself again. It then takes a cached
 * ObsClient from getObs and turns the caller's bucket name into the real bucket through the token
 * bean's JSON form. Tokens and clients sit in two static maps keyed by obs name and guarded by
 * class-level synchronized methods, and every failure goes through onHandleFailure, which turns
 * exceptions into numeric codes and, on credential errors, clears both caches and requests a new
 * token.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.bean.HuaweiBucketBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.bean.ModerationImageBean;
import cc.norsavio.obslib.bean.ModerationTextBean;
import cc.norsavio.obslib.callback.OBSHandleCallback;
import cc.norsavio.obslib.config.ObsConfig;
import cc.norsavio.oslib.utils.NativeUtils;

import com.google.gson.Gson;
import com.obs.services.AbstractObjectClient;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.AppendObjectRequest;
import com.obs.services.model.AppendObjectResult;
import com.obs.services.model.CopyObjectRequest;
import com.obs.services.model.CopyObjectResult;
import com.obs.services.model.DeleteObjectRequest;
import com.obs.services.model.DeleteObjectResult;
import com.obs.services.model.DeleteObjectsRequest;
import com.obs.services.model.DeleteObjectsResult;
import com.obs.services.model.GenericRequest;
import com.obs.services.model.GetObjectMetadataRequest;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * All members are static, so the token and client caches below are shared by every caller in the
 * process.
 */
public class HuaweiObsUtils {

    /**
     * One ObsClient per obs name, created lazily in getObs and emptied by clearObs; it is only
     * read or written inside class-synchronized methods.
     */
    private static Map<String, ObsClient> mapObses;
    /**
     * Token beans per obs name, written by getToken when isCache is true (a null value is stored
     * once a token counts as expired) and emptied by clearToken.
     */
    private static Map<String, HuaweiTokenBean> mapTokens;

    /**
     * Lowercased OBS error codes that onHandleFailure treats as an unusable credential when the
     * HTTP status is 403: it maps them to code 500 and clears and refreshes the token. Entries
     * must stay lowercase because the server code is lowercased before contains() is called.
     */
    private static List<String> expireds = new ArrayList<>();
    static {
        expireds.add("accessdenied");
        expireds.add("accessforbidden");
        expireds.add("accountproblem");
        expireds.add("allaccessdisabled");
        expireds.add("deregisteruserid");
        expireds.add("frozenuserid");
        expireds.add("inarrearorinsufficientbalance");
        expireds.add("invalidaccesskeyid");
        expireds.add("invalidsecurity");
        expireds.add("signaturedoesnotmatch");
    }

    /**
     * Used only by getExpiresAt; the pattern carries no zone marker, so the zone set below decides
     * how the wall-clock text is read.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        // With UTC, an expiry string is read as UTC rather than in the device's own zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * delete one object file
     *
     * @param context Context
     * @param obsName name with order
     * @param bucketName bucket name with order
     * @param objectKey file object key
     */
    public static void delete(Context context,
                              String obsName, String bucketName, String objectKey,
                              OBSHandleCallback obsHandleCallback) {
        // Bad input returns at once on the calling thread without calling the callback, so the
        // caller gets no error for a null context or an empty name, bucket or key.
        if (context == null ||
                TextUtils.isEmpty(obsName) ||
                TextUtils.isEmpty(bucketName) ||
                TextUtils.isEmpty(objectKey)) {
            return;
        }

        // The network work runs on a fresh thread, so onSuccess, onProgress and onError are all
        // called from that worker thread, not from the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isV24 and isCache are both true, so the credential's own expiration is checked
                // and the result, null included, is written back to mapTokens.
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);
                if (tokenBean == null) {
                    // With no usable token, the server is asked for one. A non-null reply leads to
                    // a fresh delete call, which starts a new thread and reads the token again
                    // through getToken. A null reply ends the operation here without any callback.
                    JSONObject jsonObject = fetchObjectToken(context, obsName);
                    if (jsonObject != null) {
                        delete(context, obsName, bucketName, objectKey, obsHandleCallback);
                    }
                    return;
                }

                // getObsClient returns null when the token bean has no credential, and the
                // operation then ends without a callback.
                AbstractObjectClient obsClient = getObsClient(obsName, tokenBean);
                if (obsClient == null) {
                    return;
                }

                DeleteObjectRequest deleteObjectRequest = null;
                try {
                    // Bucket names passed in are keys into the token bean. The bean is serialized
                    // with Gson, the entry named bucketName is read as a string and parsed into a
                    // HuaweiBucketBean, and its getBucket() gives the bucket actually sent to OBS.
                    // If the key is missing, nothing is sent and no callback fires.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucketName)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucketName), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            // The request is assigned before the network call so that a failure in
                            // deleteObject still passes this request to handleFailure.
                            deleteObjectRequest = new DeleteObjectRequest(bucketBean.getBucket(), objectKey);
                            DeleteObjectResult deleteObjectResult = obsClient.deleteObject(deleteObjectRequest);
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(deleteObjectRequest, deleteObjectResult);
                            }
                        }
                    }
                } catch (final Exception e) {
                    // deleteObjectRequest is still null when the failure came before it was built,
                    // for example during the JSON lookup, so onError can receive a null request.
                    handleFailure(context, obsName, deleteObjectRequest, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * delete multi object files with bucket
     *
     * @param context Context
     * @param obsName name with order
     * @param bucketName bucket name with order
     * @param objectKeys file object key list
     */
    public static void deletes(Context context,
                               String obsName, String bucketName, List<String> objectKeys,
                               OBSHandleCallback obsHandleCallback) {
        // Only lists of 1 to 999 keys go on. An empty list, or one of 1000 or more keys, returns
        // without a callback.
        if (context == null ||
                TextUtils.isEmpty(obsName) ||
                TextUtils.isEmpty(bucketName) ||
                objectKeys == null || objectKeys.size() == 0 || objectKeys.size() >= 1000) {
            return;
        }

        // A single key goes to delete, so the batch request is used only for 2 to 999 keys.
        if (objectKeys.size() == 1) {
            delete(context, obsName, bucketName, objectKeys.get(0), obsHandleCallback);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);
                if (tokenBean == null) {
                    JSONObject jsonObject = fetchObjectToken(context, obsName);
                    if (jsonObject != null) {
                        // As in delete, a successful token fetch repeats the whole batch call from
                        // the start, size checks included.
                        deletes(context, obsName, bucketName, objectKeys, obsHandleCallback);
                    }
                    return;
                }

                AbstractObjectClient obsClient = getObsClient(obsName, tokenBean);
                if (obsClient == null) {
                    return;
                }

                DeleteObjectsRequest deleteObjectsRequest = null;
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucketName)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucketName), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            // One DeleteObjectsRequest carries every key, each added with no
                            // version.
                            deleteObjectsRequest = new DeleteObjectsRequest(bucketBean.getBucket());
                            for (String objectKey : objectKeys) {
                                deleteObjectsRequest.addKeyAndVersion(objectKey);
                            }
                            // The whole batch result goes to onSuccess together with the request;
                            // no per-key check is made here.
                            DeleteObjectsResult deleteObjectsResult = obsClient.deleteObjects(deleteObjectsRequest);
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(deleteObjectsRequest, deleteObjectsResult);
                            }
                        }
                    }
                } catch (final Exception e) {
                    handleFailure(context, obsName, deleteObjectsRequest, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * copy object from one bucket to another
     *
     * @param context Context
     * @param obsName name with order
     * @param srcBucketName origin bucket name with order
     * @param destBucketName destination bucket name with order
     * @param objectKey file object key name
     */
    public static void copy(Context context,
                            String obsName, String srcBucketName, String destBucketName,
                            String objectKey,
                            OBSHandleCallback obsHandleCallback) {
        // Keeps the same object key in the destination bucket.
        copy(context, obsName, srcBucketName, destBucketName, objectKey, objectKey, obsHandleCallback);
    }

    /**
     * copy object from one bucket to another
     *
     * @param context Context
     * @param obsName name with order
     * @param srcBucketName origin bucket name with order
     * @param destBucketName destination bucket name with order
     * @param srcObjectKey origin file object key name
     * @param destObjectKey destination file object key name
     */
    public static void copy(Context context,
                            String obsName, String srcBucketName, String destBucketName,
                            String srcObjectKey, String destObjectKey,
                            OBSHandleCallback obsHandleCallback) {
        // All six inputs are required; an empty source or destination name, or a missing key on
        // either side, returns without a callback.
        if (context == null ||
                TextUtils.isEmpty(obsName) ||
                TextUtils.isEmpty(srcBucketName) ||
                TextUtils.isEmpty(destBucketName) ||
                TextUtils.isEmpty(srcObjectKey) ||
                TextUtils.isEmpty(destObjectKey)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);
                if (tokenBean == null) {
                    JSONObject jsonObject = fetchObjectToken(context, obsName);
                    if (jsonObject != null) {
                        copy(context, obsName, srcBucketName, destBucketName, srcObjectKey, destObjectKey, obsHandleCallback);
                    }
                    return;
                }

                AbstractObjectClient obsClient = getObsClient(obsName, tokenBean);
                if (obsClient == null) {
                    return;
                }

                CopyObjectRequest copyObjectRequest = null;
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    // Both the source and destination names must be keys in the token bean; if
                    // either is missing, no copy is attempted and no callback fires.
                    if (jsonObject.has(srcBucketName) && jsonObject.has(destBucketName)) {
                        HuaweiBucketBean bucketBeanSrc = new Gson().fromJson(jsonObject.getString(srcBucketName), HuaweiBucketBean.class);
                        HuaweiBucketBean bucketBeanDest = new Gson().fromJson(jsonObject.getString(destBucketName), HuaweiBucketBean.class);
                        if (bucketBeanSrc != null && bucketBeanDest != null) {
                            // The request uses the real bucket names from the two bucket beans,
                            // not the names the caller passed.
                            copyObjectRequest = new CopyObjectRequest(bucketBeanSrc.getBucket(), srcObjectKey,
                                    bucketBeanDest.getBucket(), destObjectKey);
                            CopyObjectResult copyObjectResult = obsClient.copyObject(copyObjectRequest);
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(copyObjectRequest, copyObjectResult);
                            }
                        }
                    }
                } catch (final Exception e) {
                    handleFailure(context, obsName, copyObjectRequest, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * get file info
     *
     * @param context Context
     * @param obsName name with order
     * @param bucketName bucket name with order
     * @param objectKey file object key
     */
    public static void getFileInfo(Context context,
                                   String obsName, String bucketName, String objectKey,
                                   OBSHandleCallback obsHandleCallback) {
        if (context == null ||
                TextUtils.isEmpty(obsName) ||
                TextUtils.isEmpty(bucketName) ||
                TextUtils.isEmpty(objectKey)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);
                if (tokenBean == null) {
                    JSONObject jsonObject = fetchObjectToken(context, obsName);
                    if (jsonObject != null) {
                        getFileInfo(context, obsName, bucketName, objectKey, obsHandleCallback);
                    }
                    return;
                }

                AbstractObjectClient obsClient = getObsClient(obsName, tokenBean);
                if (obsClient == null) {
                    return;
                }

                // The request is built before the try, so handleFailure always receives a non-null
                // request when a metadata lookup fails.
                GetObjectMetadataRequest objectMetadataRequest = new GetObjectMetadataRequest();
                objectMetadataRequest.setObjectKey(objectKey);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucketName)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucketName), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            objectMetadataRequest.setBucketName(bucketBean.getBucket());
                            // Only the object's metadata is fetched, not its content; onSuccess
                            // receives the ObjectMetadata.
                            ObjectMetadata objectMetadata = obsClient.getObjectMetadata(objectMetadataRequest);
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(objectMetadataRequest, objectMetadata);
                            }
                        }
                    }
                } catch (final Exception e) {
                    handleFailure(context, obsName, objectMetadataRequest, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * down file
     *
     * @param context Context
     * @param obsName name with order
     * @param bucketName bucket name with order
     * @param objectKey file object key
     */
    public static void down(Context context,
                            String obsName, String bucketName, String objectKey,
                            OBSHandleCallback obsHandleCallback) {
        // Passing -1 for both positions tells the private down to send no range, so the whole
        // object is fetched.
        down(context, obsName, bucketName, objectKey, -1, -1, obsHandleCallback);
    }

    /**
     * down file with range
     *
     * @param context Context
     * @param obsName name with order
     * @param bucketName bucket name with order
     * @param objectKey file object key
     * @param fromPosition start position in bytes to sequence down
     * @param toPosition end position in bytes to sequence down
     */
    public static void downRange(Context context,
                                 String obsName, String bucketName, String objectKey,
                                 long fromPosition, long toPosition,
                                 OBSHandleCallback obsHandleCallback) {
        // Rejects a negative start and any end below -1, and returns silently in that case. An end
        // of -1 means open-ended: a start of 100 with an end of -1 reads from byte 100 to the end.
        if (fromPosition < 0 || toPosition < -1) {
            return;
        }

        down(context, obsName, bucketName, objectKey, fromPosition, toPosition, obsHandleCallback);
    }

    /**
     * down file with range
     *
     * @param context Context
     * @param obsName name with order
     * @param bucketName bucket name with order
     * @param objectKey file object key
     * @param fromPosition start position in bytes to sequence down
     * @param toPosition end position in bytes to sequence down
     */
    public static void downWithRange(Context context,
                                     String obsName, String bucketName, String objectKey,
                                     long fromPosition, long toPosition,
                                     OBSHandleCallback obsHandleCallback) {
        // Passes the positions through unchecked. The private down ignores a negative start and
        // any end below the start, so odd values fall back to a full or open-ended read rather
        // than an error.
        down(context, obsName, bucketName, objectKey, fromPosition, toPosition, obsHandleCallback);
    }

    /**
     * append upload file
     *
     * @param context Context
     * @param obsName name with order
     * @param bucketName bucket name with order
     * @param objectKey file object key
     * @param position position with current index to upload
     */
    public static void appendUpload(Context context,
                                    String obsName, String bucketName, String objectKey,
                                    Object data,
                                    long position,
                                    OBSHandleCallback obsHandleCallback) {
        // position must be zero or more and gives the offset the appended bytes are written at.
        // When the server answers 409 with positionnotequaltolength, onHandleFailure reports code
        // 509.
        if (context == null ||
                TextUtils.isEmpty(obsName) ||
                TextUtils.isEmpty(bucketName) ||
                TextUtils.isEmpty(objectKey) ||
                data == null ||
                position < 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);
                if (tokenBean == null) {
                    JSONObject jsonObject = fetchObjectToken(context, obsName);
                    if (jsonObject != null) {
                        // Same retry rule: after a successful token fetch the append is issued
                        // again with the same data and position.
                        appendUpload(context, obsName, bucketName, objectKey, data, position, obsHandleCallback);
                    }
                    return;
                }

                AbstractObjectClient obsClient = getObsClient(obsName, tokenBean);
                if (obsClient == null) {
                    return;
                }

                // Built before the try so that any failure hands handleFailure a non-null request.
                AppendObjectRequest appendObjectRequest = new AppendObjectRequest();
                appendObjectRequest.setObjectKey(objectKey);
                appendObjectRequest.setPosition(position);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucketName)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucketName), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            appendObjectRequest.setBucketName(bucketBean.getBucket());
                            // A String is taken as a local file path and a byte[] is wrapped in a
                            // stream; any other data type sets neither a file nor an input on the
                            // request.
                            if (data instanceof String) {
                                File file = new File((String) data);
                                appendObjectRequest.setFile(file);
                            } else if (data instanceof byte[]) {
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream((byte[]) data);
                                appendObjectRequest.setInput(byteArrayInputStream);
                            }
                            // The listener forwards the SDK's transferred and total byte counts to
                            // onProgress on the worker thread, together with the request being
                            // sent.
                            appendObjectRequest.setProgressListener(new ProgressListener() {
                                @Override
                                public void progressChanged(ProgressStatus progressStatus) {
                                    if (obsHandleCallback != null) {
                                        obsHandleCallback.onProgress(appendObjectRequest, progressStatus.getTransferredBytes(), progressStatus.getTotalBytes());
                                    }
                                }
                            });
                            // Sets the SDK's progress interval to 512, which controls how often
                            // progressChanged fires during the transfer.
                            appendObjectRequest.setProgressInterval(512L);
                            // onSuccess is called only after appendObject returns; an exception
                            // skips it and goes to handleFailure instead.
                            AppendObjectResult appendObjectResult = obsClient.appendObject(appendObjectRequest);
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(appendObjectRequest, appendObjectResult);
                            }
                        }
                    }
                } catch (final Exception e) {
                    handleFailure(context, obsName, appendObjectRequest, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * upload file
     *
     * @param context Context
     * @param obsName name with order
     * @param bucketName bucket name with order
     * @param objectKey file object key
     */
    public static void upload(Context context,
                              String obsName, String bucketName, String objectKey,
                              Object data,
                              OBSHandleCallback obsHandleCallback) {
        if (context == null ||
                TextUtils.isEmpty(obsName) ||
                TextUtils.isEmpty(bucketName) ||
                TextUtils.isEmpty(objectKey) ||
                data == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);
                if (tokenBean == null) {
                    JSONObject jsonObject = fetchObjectToken(context, obsName);
                    if (jsonObject != null) {
                        upload(context, obsName, bucketName, objectKey, data, obsHandleCallback);
                    }
                    return;
                }

                AbstractObjectClient obsClient = getObsClient(obsName, tokenBean);
                if (obsClient == null) {
                    return;
                }

                // Built before the try, so onError always receives the request that failed.
                PutObjectRequest putObjectRequest = new PutObjectRequest();
                putObjectRequest.setObjectKey(objectKey);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucketName)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucketName), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            putObjectRequest.setBucketName(bucketBean.getBucket());
                            // The data rule matches appendUpload: a String is a file path, a
                            // byte[] becomes a stream, and any other type attaches no content.
                            if (data instanceof String) {
                                File file = new File((String) data);
                                putObjectRequest.setFile(file);
                            } else if (data instanceof byte[]) {
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream((byte[]) data);
                                putObjectRequest.setInput(byteArrayInputStream);
                            }
                            putObjectRequest.setProgressListener(new ProgressListener() {
                                @Override
                                public void progressChanged(ProgressStatus progressStatus) {
                                    if (obsHandleCallback != null) {
                                        obsHandleCallback.onProgress(putObjectRequest, progressStatus.getTransferredBytes(), progressStatus.getTotalBytes());
                                    }
                                }
                            });
                            putObjectRequest.setProgressInterval(512L);
                            // The single put call blocks this worker thread until the upload ends
                            // or throws.
                            PutObjectResult putObjectResult = obsClient.putObject(putObjectRequest);
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(putObjectRequest, putObjectResult);
                            }
                        }
                    }
                } catch (final Exception e) {
                    handleFailure(context, obsName, putObjectRequest, e, obsHandleCallback);
                }

            }
        }).start();
    }

    /**
     * fetch object token with server
     *
     * @param context Context
     * @param obsName name with order
     *
     * @return json object
     */
    public static JSONObject fetchObjectToken(Context context, String obsName) {
        // Returns getObjectToken's reply as it comes. The operations call it from their worker
        // threads and only check whether it is null to decide whether to retry.
        return getObjectToken(context, obsName);
    }

    /**
     * get obs client
     *
     * @param obsName name with order
     * @param tokenBean token bean
     *
     * @return obs client
     */
    public static ObsClient getObsClient(String obsName, HuaweiTokenBean tokenBean) {
       // Repeated calls with the same obs name return the same cached client until clearObs
       // removes it; the token bean is used only when a client has to be built.
       return getObs(obsName, tokenBean);
    }

    /**
     * get request headers with auth token
     *
     * @param tokenBean token bean
     *
     * @return header map
     */
    public static Map<String, String> getTokenHeaders(HuaweiTokenBean tokenBean) {
        // Content-Type is always set. X-Auth-Token is added only for a non-null bean, so a null
        // bean gives a one-entry map.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type","application/json;charset=utf8");
        if (tokenBean != null) {
            headers.put("X-Auth-Token", tokenBean.getToken());
        }
        return headers;
    }

    /**
     * get huawei token/secret info
     *
     * @param context Context
     * @param obsName name with order
     * @param isV24 check the credential expiration instead of the token expiration
     * @param isCache check the expiration and store the result in the cache
     *
     * @return token bean
     */
    public static synchronized HuaweiTokenBean getToken(Context context, String obsName, Boolean isV24, Boolean isCache) {
        // A null context or empty name gives null, and callers read null as no usable token.
        if (context == null || TextUtils.isEmpty(obsName)) {
            return null;
        }

        // mapTokens is created lazily under the class lock.
        if (mapTokens == null) mapTokens = new HashMap<>();
        // The memory cache is checked first; the persisted copy is read only on a miss or when a
        // null value is stored.
        HuaweiTokenBean huaweiTokenBean = mapTokens.containsKey(obsName) ? mapTokens.get(obsName) : null;
        if (huaweiTokenBean == null) {
            // The persisted copy is looked up by the "huawei" kind and the obs name. An empty
            // string, or an empty result after NativeUtils.aesDecryptOBS, returns null without
            // touching mapTokens.
            String savedToken = SharedObsUtils.getToken(context, "huawei", obsName);
            if (TextUtils.isEmpty(savedToken)) {
                return null;
            }
            savedToken = NativeUtils.aesDecryptOBS(savedToken);
            if (TextUtils.isEmpty(savedToken)) {
                return null;
            }
            // With isCache false, a bean read from storage is returned as it is, with no expiry
            // check, and is not put in mapTokens.
            huaweiTokenBean = new Gson().fromJson(savedToken, HuaweiTokenBean.class);
        }
        if (huaweiTokenBean != null && isCache) {
            // isV24 compares the credential's expiration and the other branch compares the bean's
            // own expiration, both in seconds against the current time in seconds. Less than 60
            // seconds left counts as expired: an expiration of 1000 at a current time of 950
            // leaves 50, so the token is dropped.
            if (isV24) {
                if (huaweiTokenBean.getCredential() == null ||
                        ((huaweiTokenBean.getCredential().getExpiration() - (System.currentTimeMillis() / 1000)) < 60)) {
                    // The client built from the old credential is dropped too, so the next getObs
                    // builds one from the new token.
                    clearObs(obsName);
                    huaweiTokenBean = null;
                }
            } else {
                if (((huaweiTokenBean.getExpiration() - (System.currentTimeMillis() / 1000)) < 60)) {
                    clearObs(obsName);
                    huaweiTokenBean = null;
                }
            }
            // The result is stored even when it is null, so the next call misses the memory cache
            // and reads storage again.
            mapTokens.put(obsName, huaweiTokenBean);
        }
        return huaweiTokenBean;
    }

    /**
     * clear all obses or one obs by obs name
     *
     * @param obsName exist one obs name or null
     */
    public static synchronized void clearObs(String obsName) {
        // A null map means no client has been built yet, so there is nothing to remove.
        if (mapObses == null) {
            return;
        }

        // A null or empty name clears every client; otherwise only that name's client is removed.
        if (!TextUtils.isEmpty(obsName)) {
            if (mapObses.containsKey(obsName)) {
                mapObses.remove(obsName);
            }
        } else {
            mapObses.clear();
        }
    }

    /**
     * clear all tokens or one token by obs name
     *
     * @param obsName exist one obs name or null
     */
    public static synchronized void clearToken(Context context, String obsName) {
        // The persisted token for this name is overwritten with an empty string before the memory
        // cache is touched, so getToken cannot reload it from storage. This write happens even
        // when mapTokens was never created.
        SharedObsUtils.setToken(context, "huawei", "", obsName);
        if (mapTokens == null) {
            return;
        }

        // Same rule as clearObs: an empty name clears all cached tokens, a given name clears only
        // its own entry.
        if (!TextUtils.isEmpty(obsName)) {
            if (mapTokens.containsKey(obsName)) {
                mapTokens.remove(obsName);
            }
        } else {
            mapTokens.clear();
        }
    }

    /**
     * Builds a text moderation body with event type "article" and the text as its only data; empty
     * text returns null.
     */
    public static ModerationTextBean getModerationTextBody(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        ModerationTextBean moderationTextBean = new ModerationTextBean();
        moderationTextBean.setEvent_type("article");

        ModerationTextBean.DataBean dataBean = moderationTextBean.initData();
        dataBean.setText(text);
        moderationTextBean.setData(dataBean);

        return moderationTextBean;
    }

    /**
     * Builds an image moderation body with event type "album", the image URL and the categories
     * read through SharedObsUtils. A null context or empty URL returns null.
     */
    public static ModerationImageBean getModerationImageBody(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }

        ModerationImageBean moderationImageBean = new ModerationImageBean();

        moderationImageBean.setEvent_type("album");

        moderationImageBean.setUrl(url);

        moderationImageBean.setCategories(SharedObsUtils.getModerationCategories(context));

        return moderationImageBean;
    }

    /**
     * format expired at data to timestamp
     *
     * @param expiredAt expired at from token
     *
     * @return timestamp
     */
    public static long getExpiresAt(String expiredAt) {
        // Both empty input and text that fails to parse return 0.
        if (TextUtils.isEmpty(expiredAt)) {
            return 0;
        }

        try {
            // Turns a value with a T separator and a trailing Z into the space-separated form the
            // shared pattern expects. The parsed UTC milliseconds are divided by 1000, giving the
            // same seconds unit that getToken compares against the current time.
            expiredAt = expiredAt.replace("T", " ");
            expiredAt = expiredAt.replace("Z", "");
            return simpleDateFormat.parse(expiredAt).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static void down(Context context,
                             String obsName, String bucketName, String objectKey,
                             long fromPosition, long toPosition,
                             OBSHandleCallback obsHandleCallback) {
        // Same input checks as the public operations; the range values were already screened by
        // the public callers where they check them.
        if (context ==  null ||
                TextUtils.isEmpty(obsName) ||
                TextUtils.isEmpty(bucketName) ||
                TextUtils.isEmpty(objectKey)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);
                if (tokenBean == null) {
                    JSONObject jsonObject = fetchObjectToken(context, obsName);
                    if (jsonObject != null) {
                        // The retry goes through downWithRange, which calls back into this method
                        // with the same positions and so starts a new thread once the token has
                        // been fetched.
                        downWithRange(context, obsName, bucketName, objectKey, fromPosition, toPosition, obsHandleCallback);
                    }
                    return;
                }

                AbstractObjectClient obsClient = getObsClient(obsName, tokenBean);
                if (obsClient == null) {
                    return;
                }

                // Built before the try, so handleFailure always gets this request.
                GetObjectRequest getObjectRequest = new GetObjectRequest();
                getObjectRequest.setObjectKey(objectKey);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(bucketName)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(bucketName), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            getObjectRequest.setBucketName(bucketBean.getBucket());
                            // The start is set for any non-negative fromPosition, and the end only
                            // when it is at least the start. So 0 and 99 ask for bytes 0 to 99,
                            // 100 and -1 ask from 100 to the end, and -1 and -1 ask for the whole
                            // object.
                            if (fromPosition >= 0) {
                                getObjectRequest.setRangeStart(fromPosition);
                            }
                            if (fromPosition >= 0 && (toPosition >= fromPosition)) {
                                getObjectRequest.setRangeEnd(toPosition);
                            }
                            // The ObsObject goes to onSuccess without being read, so consuming its
                            // content is left to the callback.
                            ObsObject object = obsClient.getObject(getObjectRequest);
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(getObjectRequest, object);
                            }
                        }
                    }
                } catch (final Exception e) {
                    handleFailure(context, obsName, getObjectRequest, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * An empty name returns null, which callers treat as a failed fetch, ending without a retry.
     */
    private static JSONObject getObjectToken(Context context, String obsName) {
        if (TextUtils.isEmpty(obsName)) {
            return null;
        }

        // When ObsConfig.secondaryRetrofitBean has a URL, the token comes from that URL with its
        // params and headers, and obsName is not passed. Otherwise TokenUtils.getToken is called
        // with the obs name and the arguments 1 and 0.
        return ObsConfig.secondaryRetrofitBean != null && !TextUtils.isEmpty(ObsConfig.secondaryRetrofitBean.getUrl()) ?
                TokenUtils.getToken(context, ObsConfig.secondaryRetrofitBean.getUrl(), "huawei",
                        ObsConfig.secondaryRetrofitBean.getParams(), ObsConfig.secondaryRetrofitBean.getHeaders()) :
                TokenUtils.getToken(context, "huawei", obsName, 1, 0);
    }

    private static synchronized ObsClient getObs(String obsName, HuaweiTokenBean tokenBean) {
        // A client needs the credential's access, secret and security token, so a bean without a
        // credential returns null.
        if (TextUtils.isEmpty(obsName) || tokenBean == null || tokenBean.getCredential() == null) {
            return null;
        }

        ObsClient obsClient;
        if (mapObses == null) mapObses = new HashMap<>();
        // A stored null entry is removed and rebuilt rather than returned.
        if (mapObses.containsKey(obsName)) {
            if (mapObses.get(obsName) != null) {
                return mapObses.get(obsName);
            } else {
                mapObses.remove(obsName);
            }
        }
        // The client keeps the credential it was built with. It is replaced only after clearObs,
        // which getToken calls when the credential is near expiry and onHandleFailure calls on
        // credential errors.
        obsClient = new ObsClient(tokenBean.getCredential().getAccess(), tokenBean.getCredential().getSecret(), tokenBean.getCredential().getSecuritytoken(), getConfig(tokenBean.getEndpoint()));
        mapObses.put(obsName, obsClient);
        return obsClient;
    }

    /**
     * An empty endpoint returns null instead of a configuration, and getObs passes that null
     * straight to the ObsClient constructor.
     */
    private static ObsConfiguration getConfig(String endpoint) {
        if (TextUtils.isEmpty(endpoint)) {
            return null;
        }

        ObsConfiguration config = new ObsConfiguration();
        // 设置OBS访问域名
        config.setEndPoint(endpoint);
        // 设置连接超时时间（毫秒）
        config.setConnectionTimeout(30*1000);
        // 设置Socket超时时间（毫秒）
        config.setSocketTimeout(30*1000);
        // Lets the SDK retry a failed request up to 2 times.
        config.setMaxErrorRetry(2);
        return config;
    }

    /**
     * Public wrapper around onHandleFailure; each operation in this class sends its caught
     * exception through it.
     */
    public static void handleFailure(final Context context, final String obsName, GenericRequest request, Exception e, OBSHandleCallback obsHandleCallback) {
        onHandleFailure(context, obsName, request, e, obsHandleCallback);
    }

    private static void onHandleFailure(final Context context, final String obsName, GenericRequest request, Exception e, OBSHandleCallback obsHandleCallback) {
        // The code starts at 400 and is refined: 404 for a missing local file, 403 for a network
        // or TLS failure in the exception or its direct cause, codes from the server error for an
        // ObsException, and 405 for any other IOException. The order matters.
        // FileNotFoundException and the network types are IOException subclasses, and an
        // ObsException whose cause is a network failure is caught by the network branch first.
        e.printStackTrace();
        int code = 400;
        String msg = e.getMessage();
        if (e instanceof FileNotFoundException) {
            code = 404;
        } else if (e instanceof UnknownHostException || e instanceof SocketException ||
                e instanceof SocketTimeoutException || e instanceof ConnectException ||
                e instanceof SSLException ||
                (e.getCause() != null &&
                        (e.getCause() instanceof UnknownHostException || e.getCause() instanceof SocketException ||
                                e.getCause() instanceof SocketTimeoutException || e.getCause() instanceof ConnectException ||
                                e.getCause() instanceof SSLException))) {
            // 网络相关错误
            code = 403;
        } else if (e instanceof ObsException) {
            String obsErrLowerCase = "";
            int status = ((ObsException) e).getResponseCode();
            // The server's error code comes from the exception. When it is empty, the response
            // header named error-code is used instead, matched without regard to case or
            // surrounding spaces.
            String errCode = ((ObsException) e).getErrorCode();
            if (TextUtils.isEmpty(errCode)) {
                Map<String, String> headers = ((ObsException) e).getResponseHeaders();
                if (headers != null) {
                    for (String string : headers.keySet()) {
                        if (TextUtils.isEmpty(string)) {
                            continue;
                        }
                        String stringLowerCase = string.toLowerCase().trim();
                        if (stringLowerCase.equals("error-code")) {
                            errCode = headers.get(string);
                            break;
                        }
                    }
                }
            }
            // A 403 whose code is in expireds becomes 500 and resets this obs name. The client and
            // token caches are cleared, the persisted token is blanked, and a refresh runs on
            // another thread whose reply reaches onResult. For example, InvalidAccessKeyId
            // lowercases to an entry in the list and gives 500. Any other 403 stays 400.
            if (status == 403) {
                if (!TextUtils.isEmpty(errCode)) {
                    obsErrLowerCase = errCode.toLowerCase();
                }
                code = !TextUtils.isEmpty(obsErrLowerCase) && expireds.contains(obsErrLowerCase) ? 500 : 400;
                if (code == 500) {
                    clearObs(obsName);
                    clearToken(context, obsName);
                    refreshToken(context, obsName, obsHandleCallback);
                }
            } else if (status == 404) {
                // A 404 maps nosuchkey to 504 and nosuchbucket to 503; any other code, or none,
                // leaves 400.
                if (!TextUtils.isEmpty(errCode)) {
                    obsErrLowerCase = errCode.toLowerCase();
                }
                if (!TextUtils.isEmpty(obsErrLowerCase)) {
                    code = obsErrLowerCase.equals("nosuchkey") ? 504 : (obsErrLowerCase.equals("nosuchbucket") ? 503 : 400);
                }
            } else if (status == 409) {
                if (!TextUtils.isEmpty(errCode)) {
                    obsErrLowerCase = errCode.toLowerCase();
                }
                // A 409 whose code is positionnotequaltolength becomes 509; every other 409 is
                // 400.
                code = !TextUtils.isEmpty(obsErrLowerCase) && obsErrLowerCase.equals("positionnotequaltolength") ? 509 : 400;
            } else {
                // Any other HTTP status from OBS is reported as 400.
                code = 400;
            }
        } else if (e instanceof IOException) {
            // Reached only for IOException types not matched above.
            code = 405;
        }

        // Only a code still at 400 is refined from the message text. A message naming a missing
        // file gives 404, and one naming a network exception class gives 403. For example, an
        // ObsException with status 500 whose message contains SocketTimeoutException ends as 403.
        if (code == 400 && !TextUtils.isEmpty(msg)) {
            code = msg.indexOf("File doesnot exist") > -1 ||
                    msg.indexOf("File doesn't exist") > -1 ? 404 :
                    (msg.indexOf("UnknownHostException") > -1 ||
                            msg.indexOf("SocketException") > -1 ||
                            msg.indexOf("SocketTimeoutException") > -1 ||
                            msg.indexOf("ConnectException") > -1 ||
                            msg.indexOf("SSLException") > -1 ? 403 : code);
        }

        e.printStackTrace();
        if (obsHandleCallback != null) {
            // onError runs on the thread that caught the exception; for code 500 it is called
            // before this method returns, while the refresh thread's onResult may arrive at any
            // time.
            obsHandleCallback.onError(code, request, e);
        }
    }

    /**
     * Runs on its own thread, so onHandleFailure returns without waiting for the token request.
     */
    private static void refreshToken(Context context, String obsName, OBSHandleCallback obsHandleCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                if (ObsConfig.secondaryRetrofitBean != null && !TextUtils.isEmpty(ObsConfig.secondaryRetrofitBean.getUrl())) {
                    // A missing params map is created on the shared config object so the refresh
                    // flag can be added.
                    if (ObsConfig.secondaryRetrofitBean.getParams() == null) {
                        ObsConfig.secondaryRetrofitBean.setParams(new HashMap<>());
                    }
                    // The flag is written into the shared params map and not removed afterwards,
                    // so later requests made through getObjectToken send it as well.
                    ObsConfig.secondaryRetrofitBean.getParams().put("refresh", "1");
                    jsonObject = TokenUtils.getToken(context, ObsConfig.secondaryRetrofitBean.getUrl(), "huawei",
                            ObsConfig.secondaryRetrofitBean.getParams(), ObsConfig.secondaryRetrofitBean.getHeaders());
                } else {
                    // Without a secondary URL the obs name is used, with a final argument of 1
                    // where getObjectToken passes 0.
                    jsonObject = TokenUtils.getToken(context, "huawei", obsName, 1, 1);
                }
                if (obsHandleCallback != null) {
                    // The reply, null included, goes to onResult; this method itself does not
                    // write it to mapTokens.
                    obsHandleCallback.onResult(jsonObject);
                }
            }
        }).start();
    }
}
