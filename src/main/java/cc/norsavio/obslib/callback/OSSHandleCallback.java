/*
 * Same four-event callback shape as the OBS variant, but typed to Alibaba Cloud OSS requests, with
 * a typed OSSResult on success.
 */
package cc.norsavio.obslib.callback;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import org.json.JSONObject;

public interface OSSHandleCallback {
    void onSuccess(OSSRequest request, OSSResult result);
    void onError(int time, OSSRequest request, Exception exception);
    void onProgress(OSSRequest request, long currentSize, long totalSize);
    void onResult(JSONObject data);
}
