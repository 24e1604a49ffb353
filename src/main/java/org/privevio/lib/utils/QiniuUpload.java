/*
 * Uploads local files to Qiniu cloud storage and reports each upload's outcome as a QiniuEventMsg
 * posted on the default EventBus. The three public entry points (file, note image, avatar) each
 * use their own section of the shared UserContants.qiniuTokenBean: they reuse the cached upload
 * token or mint a new one through QiniuUtils.getToken and store it back, then hand off to Upload.
 * Upload builds a new UploadManager with a resume recorder in the cache dir and picks the
 * completion handler by type. Progress is posted as 8015, success as 8013 (type 0) or 8017 (type
 * 1), and failure as 8014. All three entry points do nothing while the token bean is null.
 */
package org.privevio.lib.utils;

import android.content.Context;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.privevio.lib.event.NoteImageEventMsg;
import org.privevio.lib.event.QiniuEventMsg;
import org.json.JSONObject;

public class QiniuUpload {

    /**
     * Completion handler for type 1 uploads, used only by UploadUser; success posts 8017, any
     * non-OK ResponseInfo posts 8014 with the info attached so listeners can inspect the error.
     */
    private static UpCompletionHandler upUserCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject res) {
            QiniuEventMsg qiniuMsg = new QiniuEventMsg();
            if (info.isOK()) {
                qiniuMsg.setType(8017);
            } else {
                qiniuMsg.setType(8014);
            }
            qiniuMsg.setInfo(info);
            qiniuMsg.setKey(key);
            EventBus.getDefault().post(qiniuMsg);
        }
    };

    /**
     * Completion handler for type 0 uploads (UploadFile and UploadImage); it differs from the
     * avatar handler only in posting 8013 on success.
     */
    private static UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject res) {
            QiniuEventMsg qiniuMsg = new QiniuEventMsg();
            if (info.isOK()) {
                qiniuMsg.setType(8013);
            } else {
                qiniuMsg.setType(8014);
            }
            qiniuMsg.setInfo(info);
            qiniuMsg.setKey(key);
            EventBus.getDefault().post(qiniuMsg);
        }
    };

    /**
     * Shared by every upload: the progress callback posts a type 8015 event with the key and the
     * library's percent value, and the cancellation signal always answers false, so nothing stops
     * an upload once it has started.
     */
    private static UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            QiniuEventMsg qiniuMsg = new QiniuEventMsg();
            qiniuMsg.setType(8015);
            qiniuMsg.setPercent(percent);
            qiniuMsg.setKey(key);
            EventBus.getDefault().post(qiniuMsg);
        }
    }, new UpCancellationSignal() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    });

    /**
     * 上传文件
     **/
    public static void UploadFile(Context context, String key) {
        if (UserContants.qiniuTokenBean != null) {
            String token;
            // Reuses the cached token only if it is at most 3000 seconds old (current epoch
            // seconds minus the stored time) and was issued for this same key. For example, stored
            // time 1000 and now 4001 gives 3001, which is more than 3000, so a new token is made.
            if ((System.currentTimeMillis() / 1000) - UserContants.qiniuTokenBean.getData().getFile().getTime() > 3000L ||
                    StringUtils.isEmpty(UserContants.qiniuTokenBean.getData().getFile().getKey()) ||
                    !UserContants.qiniuTokenBean.getData().getFile().getKey().equals(key)) {
                // The new token is scoped to this key, so the key and the issue time are cached
                // with it; the next call with the same key inside the window skips signing.
                token = QiniuUtils.getToken(UserContants.qiniuTokenBean.getData().getAsKey().getAccessKey(),
                        UserContants.qiniuTokenBean.getData().getAsKey().getSecretKey(),
                        UserContants.qiniuTokenBean.getData().getFile().getBucket(), key);
                UserContants.qiniuTokenBean.getData().getFile().setUptoken(token);
                UserContants.qiniuTokenBean.getData().getFile().setKey(key);
                UserContants.qiniuTokenBean.getData().getFile().setTime(TimeUtils.getCurrentTime());
            } else {
                token = UserContants.qiniuTokenBean.getData().getFile().getUptoken();
            }
            // The upload reads a copy, not the file under wlPath. The copy's name is the
            // millisecond clock followed by the key (key a.txt becomes wlCopyPath +
            // "<millis>a.txt"), while the cloud object is still named by key alone. If the source
            // is missing, nothing is uploaded and no event is posted.
            if (FileUtils.isFileExist(WlUtils.wlPath + key)) {
                if (!FileUtils.isFolderExist(WlUtils.wlCopyPath)) {
                    FileUtils.makeDirs(WlUtils.wlCopyPath);
                }
                String timeStr = System.currentTimeMillis() + "";
                FileUtils.copyFile(WlUtils.wlPath + key, WlUtils.wlCopyPath + timeStr + key);
                // Uploads only if the copy now exists, so a failed copy produces no upload and no
                // event.
                if (FileUtils.isFileExist(WlUtils.wlCopyPath + timeStr + key)) {
                    Upload(context, WlUtils.wlCopyPath + timeStr + key, key, token, 0);
                }
            }
        }
    }

    /**
     * 上传img图片
     **/
    public static void UploadImage(Context context, NoteImageEventMsg msg) {
        if (UserContants.qiniuTokenBean != null) {
            String token;
            // Only the token's age is checked here. The token is minted with a null key, so it is
            // bucket-wide and can be reused for any image key inside the 3000-second window.
            if ((System.currentTimeMillis() / 1000) - UserContants.qiniuTokenBean.getData().getImg().getTime() > 3000L) {
                token = QiniuUtils.getToken(UserContants.qiniuTokenBean.getData().getAsKey().getAccessKey(),
                        UserContants.qiniuTokenBean.getData().getAsKey().getSecretKey(),
                        UserContants.qiniuTokenBean.getData().getImg().getBucket(), null);
                UserContants.qiniuTokenBean.getData().getImg().setUptoken(token);
                UserContants.qiniuTokenBean.getData().getImg().setTime(TimeUtils.getCurrentTime());
            } else {
                token = UserContants.qiniuTokenBean.getData().getImg().getUptoken();
            }
            // Type 0 routes the result to upCompletionHandler, the same handler that UploadFile
            // uses.
            Upload(context, msg.getImgPath(), msg.getKey(), token, 0);
        }
    }

    /**
     * 上传头像
     **/
    public static void UploadUser(Context context, String filePath, String key) {
        if (UserContants.qiniuTokenBean != null) {
            String token;
            // Same age-and-key test as UploadFile, but run against the user section of the token
            // bean.
            if ((System.currentTimeMillis() / 1000) - UserContants.qiniuTokenBean.getData().getUser().getTime() > 3000L ||
                    StringUtils.isEmpty(UserContants.qiniuTokenBean.getData().getUser().getKey()) ||
                    !UserContants.qiniuTokenBean.getData().getUser().getKey().equals(key)) {
                token = QiniuUtils.getToken(UserContants.qiniuTokenBean.getData().getAsKey().getAccessKey(),
                        UserContants.qiniuTokenBean.getData().getAsKey().getSecretKey(),
                        UserContants.qiniuTokenBean.getData().getUser().getBucket(), key);
                UserContants.qiniuTokenBean.getData().getUser().setUptoken(token);
                UserContants.qiniuTokenBean.getData().getUser().setTime(TimeUtils.getCurrentTime());
            } else {
                token = UserContants.qiniuTokenBean.getData().getUser().getUptoken();
            }
            // Type 1 selects upUserCompletionHandler, which is how avatar results are told apart
            // from file results (8017 instead of 8013).
            Upload(context, filePath, key, token, 1);
        }
    }

    /**
     * 上传操作
     **/
    private static void Upload(Context context, String filePath, String key, String token, int type) {

        // Resume state lives in a qiniu_recorder directory under the app cache dir; if the
        // recorder cannot be created, the variable stays null and is passed on as null.
        FileRecorder fileRecorder = null;
        try {
            fileRecorder = new FileRecorder(new File(context.getCacheDir(), "qiniu_recorder").getAbsolutePath());
        } catch (Exception e) {
        }
        // The record name joins the key and the reversed absolute path with "_._", so the same key
        // uploaded from different files gets separate resume records. For example, key "a" and
        // file "/x/y" give "a_._y/x/".
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                return path;
            }
        };
        Configuration config = new Configuration.Builder().
                        recorder(fileRecorder, keyGen).build();
        // A fresh manager and configuration are built on every call; no upload state is kept in
        // this class apart from the static handlers and options.
        UploadManager uploadManager = new UploadManager(config);
        // With an empty token the put is skipped entirely, so no progress, success or failure
        // event is posted for that call.
        if (!StringUtils.isEmpty(token)) {
            uploadManager.put(filePath, key, token, type == 0 ? upCompletionHandler : upUserCompletionHandler, uploadOptions);
        }
    }
}
