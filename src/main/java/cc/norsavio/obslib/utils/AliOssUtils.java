/*
 * Wraps the OSS SDK as static calls for uploads, appends, downloads, batch deletes, metadata
 * lookups, archive restore and storage-class changes, and presigned URLs. Each public operation
 * checks its arguments, gets a per-type client from getOss, and builds the SDK request from the
 * bucket held in the token bean. It then forwards progress, success and failure to the caller's
 * OSSHandleCallback. Tokens come from an in-memory map backed by an encrypted string saved through
 * SharedObsUtils. When the service rejects credentials, failure handling drops both the cached
 * client and the token and starts a background refresh, so callers must fetch a token again before
 * their next call.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.ObsRetrofitBean;
import cc.norsavio.obslib.callback.OSSHandleCallback;
import cc.norsavio.obslib.config.ObsConfig;
import cc.norsavio.oslib.utils.NativeUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.HttpMethod;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectResult;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.alibaba.sdk.android.oss.model.RestoreObjectRequest;
import com.alibaba.sdk.android.oss.model.RestoreObjectResult;
import com.alibaba.sdk.android.oss.model.StorageClass;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * Static helper around the OSS client, keyed by a caller-chosen "type" string. Each type has one
 * cached client in mapOsses and one token in mapTokens. Every failure path goes through
 * onHandleFailure, which maps errors to the codes passed to OSSHandleCallback.onError.
 */
public class AliOssUtils {
    /**
     * Created lazily in getOss and touched only by the synchronized methods getOss and clearOss. A
     * client stays cached for its type until clearOss removes it, even if a newer token bean is
     * later passed for that type.
     */
    private static Map<String, OSS> mapOsses;
    /**
     * Created on the first getToken call; clearToken returns early while it is still null. A type
     * may be stored with a null value when getToken found its token near expiry, so lookups check
     * the value and not just the key.
     */
    private static Map<String, AliOssStsTokenBean> mapTokens;
    /**
     * One configuration object shared by every client in mapOsses, so a change here affects all
     * types at once.
     */
    private static ClientConfiguration conf;

    /**
     * Lower-case service error codes that mean the credentials were rejected. onHandleFailure
     * lower-cases the service code before the lookup, so new entries must be written in lower case
     * to ever match.
     */
    private static List<String> expireds = new ArrayList<>();

    static {
        expireds.add("accessdenied");
        expireds.add("invalidaccesskeyid");
        expireds.add("signaturedoesnotmatch");
        expireds.add("invalidsecuritytoken");
        expireds.add("securitytokenexpired");
        expireds.add("accesskeyidandsecuritytokennotmatch");
    }

    /**
     * 自定义处理错误
     *
     * @param context
     * @param type
     * @param request
     * @param clientException
     * @param serviceException
     * @param handleCallback
     */
    public static void handleRequestFailure(Context context, String type, OSSRequest request
            , ClientException clientException, ServiceException serviceException
            , OSSHandleCallback handleCallback) {
        // Public entry to the same mapping used internally, so callers who handle an SDK failure
        // themselves get the same error codes, cache clearing and token refresh.
        onHandleFailure(context, type, request, clientException, serviceException, handleCallback);
    }

    /**
     * 追加上传
     *
     * @param context
     * @param type
     * @param aliOssStsTokenBean
     * @param objectKey
     * @param object
     * @param position
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask appendUpload(Context context, String type, AliOssStsTokenBean aliOssStsTokenBean
            , String objectKey, Object object, long position, OSSHandleCallback ossHandleCallback) {
        // Invalid arguments return null without any callback, so a null task is the only sign that
        // nothing was sent. A negative position is rejected here, before any client is built.
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (aliOssStsTokenBean == null) return null;
        if (TextUtils.isEmpty(objectKey)) return null;
        if (object == null) return null;
        if (position < 0) return null;
        OSS oss = getOss(context, type, aliOssStsTokenBean);
        if (oss == null) return null;

        AppendObjectRequest appendObjectRequest = null;
        // Only String and byte[] payloads build a request; any other type leaves it null, and the
        // method returns null at the next check.
        if (object instanceof String) {
            appendObjectRequest = new AppendObjectRequest(aliOssStsTokenBean.getBucket(), objectKey, (String) object);
        } else if (object instanceof byte[]) {
            appendObjectRequest = new AppendObjectRequest(aliOssStsTokenBean.getBucket(), objectKey, (byte[]) object);
        }

        if (appendObjectRequest == null) return null;
        // The content type is fixed to text/plain for every append, whatever the payload holds.
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType("text/plain");
        appendObjectRequest.setMetadata(meta);

        // The position must equal the object's current length on the server, or the service
        // answers 409 with PositionNotEqualToLength, which onHandleFailure reports as 509. For
        // example, after appending 10 bytes at position 0 to a new object, the next append must
        // use position 10.
        appendObjectRequest.setPosition(position);

        // 异步追加
        appendObjectRequest.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
            @Override
            public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request, currentSize, totalSize);
                }
            }
        });
        // Progress and completion arrive on the SDK's callback threads. The returned task lets the
        // caller cancel the append or wait for it.
        return oss.asyncAppendObject(appendObjectRequest, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
            @Override
            public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(AppendObjectRequest request
                    , ClientException clientException, ServiceException serviceException) {
                handleRequestFailure(context, type, request, clientException, serviceException, ossHandleCallback);
            }
        });
    }

    /**
     * 清空
     *
     * @param type
     */
    public static synchronized void clearOss(String type) {
        // Returns quietly when no client has been cached yet. An empty or null type clears every
        // cached client; otherwise only that type's entry is dropped, so the next getOss builds a
        // fresh client from the bean it receives.
        if (mapOsses == null) return;
        if (!TextUtils.isEmpty(type)) {
            if (mapOsses.containsKey(type)) {
                mapOsses.remove(type);
            }
        } else {
            mapOsses.clear();
        }
    }

    /**
     * 清空
     *
     * @param context
     * @param type
     */
    public static void clearToken(Context context, String type) {
        // The stored token for the type is blanked first, even when the in-memory map was never
        // created. A later getToken then finds nothing in either place and returns null.
        SharedObsUtils.setToken(context, "aliyun", "", type);
        if (mapTokens == null) return;
        if (!TextUtils.isEmpty(type)) {
            if (mapTokens.containsKey(type)) {
                mapTokens.remove(type);
            }
        } else {
            mapTokens.clear();
        }
    }

    /**
     * 批量删除
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKeys
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask deletes(Context context, String type, AliOssStsTokenBean ossBucket, List<String> objectKeys, OSSHandleCallback ossHandleCallback) {
        // At least one key is required; an empty list returns null before a client is created.
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (ossBucket == null) return null;
        if (objectKeys == null || objectKeys.size() == 0) return null;

        OSS oss = getOss(context, type, ossBucket);
        if (oss == null) return null;

        // All keys are deleted in a single request against the bean's bucket.
        DeleteMultipleObjectRequest deleteMultipleObjectRequest = new DeleteMultipleObjectRequest(ossBucket.getBucket(), objectKeys, true);
        return oss.asyncDeleteMultipleObject(deleteMultipleObjectRequest, new OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult>() {
            @Override
            public void onSuccess(DeleteMultipleObjectRequest deleteMultipleObjectRequest, DeleteMultipleObjectResult deleteMultipleObjectResult) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(deleteMultipleObjectRequest, deleteMultipleObjectResult);
                }
            }

            @Override
            public void onFailure(DeleteMultipleObjectRequest deleteMultipleObjectRequest
                    , ClientException e, ServiceException e1) {
                handleRequestFailure(context, type, deleteMultipleObjectRequest, e, e1, ossHandleCallback);
            }
        });
    }

    /**
     * 下载
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask down(Context context, String type, AliOssStsTokenBean ossBucket
            , String objectKey, OSSHandleCallback ossHandleCallback) {
        // Passes a null Range so the whole object is downloaded asynchronously. With six
        // arguments, only the callback-based overload matches.
        return down(context, type, ossBucket, objectKey, null, ossHandleCallback);
    }

    /**
     * 下载
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param fromPosition
     * @param toPosition
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask downRange(Context context, String type, AliOssStsTokenBean ossBucket
            , String objectKey, long fromPosition, long toPosition, OSSHandleCallback ossHandleCallback) {
        // fromPosition must be non-negative and toPosition at least -1; -1 is allowed because the
        // SDK's Range uses it for the end of the object. For example, 0 and 99 request the first
        // 100 bytes, while 100 and -1 request everything after them.
        if (fromPosition < 0) return null;
        if (toPosition < -1) return null;
        return down(context, type, ossBucket, objectKey, new Range(fromPosition, toPosition), ossHandleCallback);
    }

    /**
     * 获取oss长传配置
     *
     * @return
     */
    private static ClientConfiguration getClientConfiguration() {
        // Built once and returned on every later call. It is called only from getOss, which holds
        // the class lock, so the lazy set-up cannot run twice at the same time.
        if (conf != null) return conf;
        conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(10); // 最大并发请求数10个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次
        return conf;
    }

    /**
     * 获取文件信息
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask getFileInfo(Context context, String type, AliOssStsTokenBean ossBucket, String objectKey, OSSHandleCallback ossHandleCallback) {
        // Like the other operations, any missing argument returns null and no callback is made.
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (ossBucket == null) return null;
        if (TextUtils.isEmpty(objectKey)) return null;

        OSS oss = getOss(context, type, ossBucket);
        if (oss == null) return null;
        // A HEAD request fetches the object's metadata without its content; the HeadObjectResult
        // handed to onSuccess carries that metadata.
        HeadObjectRequest headObjectRequest = new HeadObjectRequest(ossBucket.getBucket(), objectKey);
        return oss.asyncHeadObject(headObjectRequest, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest headObjectRequest, HeadObjectResult headObjectResult) {
                if (ossHandleCallback != null)
                    ossHandleCallback.onSuccess(headObjectRequest, headObjectResult);
            }

            @Override
            public void onFailure(HeadObjectRequest headObjectRequest, ClientException e, ServiceException e1) {
                handleRequestFailure(context, type, headObjectRequest, e, e1, ossHandleCallback);
            }
        });

    }

    /**
     * 获取oss对象
     *
     * @param context
     * @param type
     * @param ossBucket
     * @return
     */
    private static synchronized OSS getOss(Context context, String type, AliOssStsTokenBean ossBucket) {
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (ossBucket == null) return null;
        // Synchronized so that two threads asking for the same type cannot both build and store a
        // client.
        if (mapOsses == null) {
            mapOsses = new HashMap<String, OSS>();
        }
        // A cached client for the type is reused whatever bean is passed now, so new credentials
        // take effect only after clearOss. A null value stored under the key is removed and
        // replaced.
        if (mapOsses.containsKey(type)) {
            // 缓存的ossClient为null时移除，重新创建
            if (mapOsses.get(type) != null) {
                return mapOsses.get(type);
            } else {
                mapOsses.remove(type);
            }
        }

        // The STS access key, secret and security token are captured from the bean when the client
        // is built; nothing in this class updates them afterward.
        OSSStsTokenCredentialProvider credentialProvider
                = new OSSStsTokenCredentialProvider(ossBucket.getAccessKeyId()
                , ossBucket.getAccessKeySecret()
                , ossBucket.getSecurityToken());

        OSS ossClient = new OSSClient(context
                , ossBucket.getEndpoint()
                , credentialProvider
                , getClientConfiguration());
        mapOsses.put(type, ossClient);
        return ossClient;
    }

    /**
     * 获取文件临时访问链接
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @return
     */
    public static String getTempUrl(Context context, String type
            , AliOssStsTokenBean ossBucket, String objectKey) {
        // The five-argument overload skips an empty process string, so this URL carries no
        // processing parameter.
        return getTempUrl(context, type, ossBucket, objectKey, "");
    }

    /**
     * 获取获取Token
     *
     * @param context
     * @param type
     * @param deleteFailed
     * @return
     */
    public static AliOssStsTokenBean getToken(Context context, String type, Boolean deleteFailed) {
        // Lookup order is the in-memory map first, then the encrypted string saved through
        // SharedObsUtils under "aliyun" and the type.
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (mapTokens == null) {
            mapTokens = new HashMap<String, AliOssStsTokenBean>();
        }
        AliOssStsTokenBean aliOssStsTokenBean = null;
        if (mapTokens.containsKey(type)) {
            aliOssStsTokenBean = mapTokens.get(type);
        }
        if (aliOssStsTokenBean == null) {
            String tokenStr = SharedObsUtils.getToken(context
                    , "aliyun"
                    , type);
            // With no saved string there is no token, so null is returned before any decryption. A
            // string that decrypts to empty also yields null.
            if (!TextUtils.isEmpty(tokenStr)) {
                tokenStr = NativeUtils.aesDecryptOBS(tokenStr);
                if (TextUtils.isEmpty(tokenStr)) return null;
                // The decrypted text is parsed as JSON into the bean with Gson.
                aliOssStsTokenBean = new Gson().fromJson(tokenStr, AliOssStsTokenBean.class);
            } else {
                return null;
            }
        }
        // Only when deleteFailed is true is the expiry checked and the result written back to
        // mapTokens. With false, a token read from storage is returned without being cached, so
        // the next call reads and decrypts it again.
        if (aliOssStsTokenBean != null && deleteFailed) {
            // getExpiration is compared with the current time in whole seconds. For example, an
            // expiration of 1000 with the clock at 950 leaves 50 seconds, which is below 60. The
            // cached client is then dropped, and null is stored and returned, telling the caller
            // to obtain a new token.
            if ((aliOssStsTokenBean.getExpiration() - System.currentTimeMillis() / 1000) < 60) {
                // 剩余不足1分钟即将过期
                clearOss(type);
                aliOssStsTokenBean = null;
            }
            mapTokens.put(type, aliOssStsTokenBean);
        }
        return aliOssStsTokenBean;
    }

    /**
     * 存在判断
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param ossHandleCallback
     * @return
     */
    public static Boolean isFileExist(Context context, String type, AliOssStsTokenBean ossBucket
            , String objectKey, OSSHandleCallback ossHandleCallback) {
        // Invalid arguments give false, so callers cannot tell them apart from an object that is
        // missing.
        if (context == null) return false;
        if (TextUtils.isEmpty(type)) return false;
        if (ossBucket == null) return false;
        if (TextUtils.isEmpty(objectKey)) return false;

        OSS oss = getOss(context, type, ossBucket);
        if (oss == null) return null;
        try {
            // doesObjectExist runs on the calling thread and blocks until the service answers. Its
            // answer is returned directly, not through the callback.
            return oss.doesObjectExist(ossBucket.getBucket(), objectKey);
        } catch (ClientException e) {
            // Failures are reported through the callback with a null request; the method then
            // falls through and returns false.
            onHandleFailure(context, type, null, e, null, ossHandleCallback);
        } catch (ServiceException e) {
            onHandleFailure(context, type, null, null, e, ossHandleCallback);
        }
        return false;
    }

    /**
     * 上传失败后处理
     *
     * @param context
     * @param type
     * @param request
     * @param clientException
     * @param serviceException
     * @param handleCallback
     */
    private static void onHandleFailure(Context context, String type, OSSRequest request
            , ClientException clientException, ServiceException serviceException
            , OSSHandleCallback handleCallback) {
        // Starts at 400, which is the code reported when none of the more specific rules below
        // applies.
        int errorCode = 400;
        if (clientException != null) {
            // The cause checks go from most to least specific. FileNotFoundException,
            // UnknownHostException, SSLException and the socket exceptions are all IOException
            // subclasses, so testing IOException first would report every one of them as 405.
            if (clientException.getCause() instanceof FileNotFoundException) {
                errorCode = 404;
            } else if (clientException.getCause() instanceof UnknownHostException
                    || clientException.getCause() instanceof SocketException
                    || clientException.getCause() instanceof SocketTimeoutException
                    || clientException.getCause() instanceof ConnectException
                    || clientException.getCause() instanceof SSLException) {
                // 网络异常
                errorCode = 403;
            } else if (clientException.getCause() instanceof IOException) {
                errorCode = 405;
            }
            clientException.printStackTrace();
        }
        if (serviceException != null) {
            // 获取错误码
            int status = serviceException.getStatusCode();
            String code = serviceException.getErrorCode();
            String errorCode2 = serviceException.getEc();
            // Only the statuses 403, 404 and 409 refine the code. Any other status keeps whatever
            // the client-exception checks or the default produced.
            if (status == 403) {
                if (!TextUtils.isEmpty(code) && expireds.contains(code.toLowerCase(Locale.ROOT))) {
                    // 权限验证失败，重新申请token
                    clearOss(type);
                    clearToken(context, type);
                    // 刷新token
                    errorCode = 500;
                    // The refresh runs on its own thread, so onResult may arrive before or
                    // after the onError call at the end.
                    refreshToken(context, type, handleCallback);
                }

                // The EC prefix check runs only when the error-code check above has not already
                // set 500. A single failure therefore triggers at most one cache clear and one
                // refresh.
                if (!TextUtils.isEmpty(errorCode2) && errorCode != 500 && errorCode2.startsWith("0002-")) {
                    // 权限验证，重新申请token
                    clearOss(type);
                    clearToken(context, type);
                    // 刷新token
                    refreshToken(context, type, handleCallback);
                    errorCode = 500;
                }


            } else if (status == 404) {
                // 文件Key或bucket不存在
                if (!TextUtils.isEmpty(code)) {
                    // The textual code is checked first and the EC value second. NoSuchKey gives
                    // 504 and NoSuchBucket gives 503, and a matching EC value then sets its code,
                    // overriding the textual result when both are present.
                    if (code.equals("NoSuchKey")) {
                        errorCode = 504;
                    } else if (code.equals("NoSuchBucket")) {
                        errorCode = 503;
                    }
                }
                if (!TextUtils.isEmpty(errorCode2)) {
                    if (errorCode2.equals("0026-00000001")) {
                        errorCode = 504;
                    } else if (errorCode2.equals("0015-00000101")) {
                        errorCode = 503;
                    }
                }
            } else if (status == 409) {
                // 追加位置与文件长度不一致
                if (!TextUtils.isEmpty(code) && code.equals("PositionNotEqualToLength")) {
                    // 509 is the code append callers receive when their position no longer matches
                    // the object length; the EC check below sets the same code only if this one
                    // did not.
                    errorCode = 509;
                }

                if (!TextUtils.isEmpty(errorCode2) && errorCode != 509 && errorCode2.equals("0026-00000016")) {
                    errorCode = 509;
                }
            }
        }
        // onError receives the service exception when there is one, otherwise the client
        // exception. When no callback is passed, the code is still computed and the caches may
        // still be cleared, but nothing is reported.
        if (handleCallback != null)
            handleCallback.onError(errorCode, request, serviceException != null ? serviceException : (Exception) clientException);
    }

    /**
     * 刷新token
     *
     * @param context
     * @param type
     * @param handleCallback
     */
    private static void refreshToken(final Context context, final String type, final OSSHandleCallback handleCallback) {
        // Each call starts a new thread. onResult runs on that thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The shared configuration is read once. A configured URL sends the refresh
                // through that endpoint with its params and headers; otherwise TokenUtils is
                // called with the type.
                ObsRetrofitBean obsRetrofitBean = ObsConfig.obsRetrofitBean;
                JSONObject jsonObject = null;
                if (obsRetrofitBean != null && !TextUtils.isEmpty(obsRetrofitBean.getUrl())) {
                    if (obsRetrofitBean.getParams() == null) {
                        obsRetrofitBean.setParams(new HashMap<>());
                    }
                    // The refresh flag is written into the params map of ObsConfig.obsRetrofitBean
                    // itself, so it stays there for every later request built from that map.
                    obsRetrofitBean.getParams().put("refresh", "1");
                    jsonObject = TokenUtils.getToken(context
                            , obsRetrofitBean.getUrl()
                            , "aliyun"
                            , obsRetrofitBean.getParams()
                            , obsRetrofitBean.getHeaders());
                } else {
                    jsonObject = TokenUtils.getToken(context, "aliyun", type, 0, 1);
                }
                // onResult receives whatever TokenUtils returned, including null. Nothing here
                // writes the result into mapTokens or the cached clients.
                if (handleCallback != null) {
                    handleCallback.onResult(jsonObject);
                }
            }
        }).start();
    }

    /**
     * 恢复图片归档
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask restoreImgArchive(final Context context, final String type, final AliOssStsTokenBean ossBucket
            , String objectKey, final OSSHandleCallback ossHandleCallback) {
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (ossBucket == null) return null;
        if (TextUtils.isEmpty(objectKey)) return null;

        OSS oss = getOss(context, type, ossBucket);
        if (oss == null) return null;

        // Only the bucket and key are set on the restore request for the archived object.
        RestoreObjectRequest restoreObjectRequest = new RestoreObjectRequest();
        restoreObjectRequest.setBucketName(ossBucket.getBucket());
        restoreObjectRequest.setObjectKey(objectKey);
        OSSAsyncTask<RestoreObjectResult> task = oss.asyncRestoreObject(restoreObjectRequest,
                new OSSCompletedCallback<RestoreObjectRequest, RestoreObjectResult>() {
                    @Override
                    public void onSuccess(RestoreObjectRequest request, RestoreObjectResult result) {
                        if (ossHandleCallback != null) {
                            ossHandleCallback.onSuccess(request, result);
                        }
                    }

                    @Override
                    public void onFailure(RestoreObjectRequest request
                            , ClientException clientException, ServiceException serviceException) {
                        handleRequestFailure(context, type, request, clientException, serviceException, ossHandleCallback);
                    }
                });
        // Unlike the other asynchronous operations, this method waits for the task before
        // returning, so the calling thread blocks for the whole restore.
        task.waitUntilFinished();

        return task;
    }

    /**
     * 将数据转换成归档数据
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask transformImgArchive(final Context context, final String type, final AliOssStsTokenBean ossBucket
            , String objectKey, final OSSHandleCallback ossHandleCallback) {
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (ossBucket == null) return null;
        if (TextUtils.isEmpty(objectKey)) return null;
        OSS oss = getOss(context, type, ossBucket);
        if (oss == null) return null;
        // 创建拷贝请求，源文件与目标文件相同。
        final CopyObjectRequest copyObjectRequest = new CopyObjectRequest(ossBucket.getBucket()
                , objectKey, ossBucket.getBucket(), objectKey);

        // 设置新文件的元信息。
        ObjectMetadata metadata = new ObjectMetadata();
        // Copying the object onto itself with the x-oss-storage-class header set to Archive
        // changes its storage class while keeping the same bucket and key.
        metadata.setHeader("x-oss-storage-class"
                , StorageClass.Archive);
        copyObjectRequest.setNewObjectMetadata(metadata);

        // 更改文件元信息。
        return oss.asyncCopyObject(copyObjectRequest
                , new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
                    @Override
                    public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
                        // 请求成功
                        if (ossHandleCallback != null) {
                            ossHandleCallback.onSuccess(request, result);
                        }
                    }

                    @Override
                    public void onFailure(CopyObjectRequest request
                            , ClientException clientException, ServiceException serviceException) {
                        handleRequestFailure(context, type, request, clientException, serviceException, ossHandleCallback);

                    }
                });
    }

    /**
     * 异步上传
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param object
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask upload(Context context, String type
            , AliOssStsTokenBean ossBucket, String objectKey, Object object, OSSHandleCallback ossHandleCallback) {
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (TextUtils.isEmpty(objectKey)) return null;
        if (ossBucket == null) return null;
        if (object == null) return null;

        OSS oss = getOss(context, type, ossBucket);
        if (oss == null) return null;
        // As in appendUpload, only String or byte[] payloads build a request; anything else
        // returns null without a callback.
        PutObjectRequest putObjectRequest = null;
        if (object instanceof String) {
            putObjectRequest = new PutObjectRequest(ossBucket.getBucket(), objectKey, (String) object);
        } else if (object instanceof byte[]) {
            putObjectRequest = new PutObjectRequest(ossBucket.getBucket(), objectKey, (byte[]) object);
        }

        if (putObjectRequest == null) return null;
        // 异步上传
        putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request, currentSize, totalSize);
                }
            }
        });
        // Progress comes through the callback set just above. Completion either passes the
        // PutObjectResult to onSuccess or goes to the shared failure mapping.
        return oss.asyncPutObject(putObjectRequest
                , new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                        if (ossHandleCallback != null) {
                            ossHandleCallback.onSuccess(putObjectRequest, putObjectResult);
                        }

                    }

                    @Override
                    public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                        handleRequestFailure(context, type, putObjectRequest, e, e1, ossHandleCallback);
                    }
                });
    }

    /**
     * 下载
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param range
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask down(Context context, String type, AliOssStsTokenBean ossBucket
            , String objectKey, Range range, OSSHandleCallback ossHandleCallback) {
        // The range is optional; when it is null, the whole object is downloaded.
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (ossBucket == null) return null;
        if (TextUtils.isEmpty(objectKey)) return null;

        OSS oss = getOss(context, type, ossBucket);
        if (oss == null) return null;

        // 下载文件
        GetObjectRequest getObjectRequest = new GetObjectRequest(ossBucket.getBucket(), objectKey);
        if (range != null) {
            getObjectRequest.setRange(range);
        }
        //设置进度回调
        getObjectRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request, currentSize, totalSize);
                }
            }
        });

        // 异步执行
        return oss.asyncGetObject(getObjectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                if (ossHandleCallback != null) {
                    // The GetObjectResult is passed on unread, so reading and closing its content
                    // stream is left to the callback.
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                handleRequestFailure(context, type, request, clientException, serviceException, ossHandleCallback);
            }
        });

    }

    /**
     * 下载
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param fromPosition
     * @param toPosition
     * @return
     */
    public static InputStream downRange(Context context, String type, AliOssStsTokenBean ossBucket
            , String objectKey, long fromPosition, long toPosition) {
        // Uses the same bounds as the callback version, but the download runs on the calling
        // thread and the stream is returned.
        if (fromPosition < 0) return null;
        if (toPosition < -1) return null;
        return down(context, type, ossBucket, objectKey, new Range(fromPosition, toPosition));
    }

    /**
     * 获取文件临时访问链接
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param process
     * @return
     */
    public static String getTempUrl(Context context, String type
            , AliOssStsTokenBean ossBucket, String objectKey, String process) {
        // Validation failures return null, while a signing failure below returns the empty string,
        // so callers can tell the two apart.
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (ossBucket == null) return null;
        if (TextUtils.isEmpty(objectKey)) return null;

        OSS oss = getOss(context, type, ossBucket);
        if (oss == null) return null;

        String url = "";
        try {
            GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(ossBucket.getBucket(), objectKey);
            // The expiry comes from the bean's getTempExpireIn, and GET is the only method the
            // signed URL allows.
            request.setExpiration(ossBucket.getTempExpireIn());
            request.setMethod(HttpMethod.GET);
            if (!TextUtils.isEmpty(process)) {
                request.setProcess(process);
            }
            url = oss.presignConstrainedObjectURL(request);
            // base is the virtual-host name the SDK puts in front of the path: the bucket, a dot,
            // then the endpoint with its http or https scheme removed.
            String base = ossBucket.getBucket() + "." + ossBucket.getEndpoint().replace("https://", "").replace("http://", "");
            // When that host is not found in the signed URL, the SDK's URL is returned unchanged.
            if (url.indexOf(base) > -1) {
                // Everything up to and including the slash after the host is replaced by
                // getBaseUrl. With bucket b and endpoint host e, base is b.e, and a signed URL
                // with host b.e and path /k?s becomes getBaseUrl followed by k?s. Any separator
                // must therefore come from the base URL.
                url = url.replace(url.substring(0, url.indexOf(base) + base.length() + 1), ossBucket.getBaseUrl());
            }

        } catch (ClientException e) {
            // The failure is only printed. The empty string set above is returned, and no callback
            // is involved.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 下载
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @return
     */
    public static InputStream down(Context context, String type, AliOssStsTokenBean ossBucket
            , String objectKey) {
        // The Range cast is needed because a bare null would match both five-argument down
        // overloads; the cast picks the blocking one that returns a stream.
        return down(context, type, ossBucket, objectKey, (Range) null);

    }

    /**
     * 下载
     *
     * @param context
     * @param type
     * @param ossBucket
     * @param objectKey
     * @param range
     * @return
     */
    public static InputStream down(Context context, String type, AliOssStsTokenBean ossBucket
            , String objectKey, Range range) {
        if (context == null) return null;
        if (TextUtils.isEmpty(type)) return null;
        if (ossBucket == null) return null;
        if (TextUtils.isEmpty(objectKey)) return null;

        OSS oss = getOss(context, type, ossBucket);
        if (oss == null) return null;

        // 下载文件
        GetObjectRequest getObjectRequest = new GetObjectRequest(ossBucket.getBucket(), objectKey);
        if (range != null) {
            getObjectRequest.setRange(range);
        }

        try {
            // getObject runs on the calling thread, and the object content comes back as a stream
            // for the caller to read and close.
            GetObjectResult getObjectResult = oss.getObject(getObjectRequest);
            if (getObjectResult != null) {
                InputStream inputStream = getObjectResult.getObjectContent();
                if (inputStream != null) {
                    return inputStream;
                }
            }
        } catch (ClientException e) {
            // No callback is passed, so the mapping runs only for its side effects. A rejected
            // token still clears the caches and starts a refresh whose result is discarded, and
            // the method returns null.
            onHandleFailure(context, type, getObjectRequest, e, null, null);
        } catch (ServiceException e) {
            onHandleFailure(context, type, getObjectRequest, null, e, null);
        }
        // Null also covers a result or stream that came back empty, so on its own it does not mean
        // the service failed.
        return null;

    }
}
