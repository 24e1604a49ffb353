/*
 * No-op adapter for OSSHandleCallback: all four methods are empty, so callers subclass and
 * override only what they use, and success, error, progress or result events they don't override
 * do nothing.
 */
package cc.norsavio.obslib.callback;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import org.json.JSONObject;

public class OSSResultHandleCallback implements OSSHandleCallback {
    @Override
    public void onSuccess(OSSRequest request, OSSResult result) {
    }

    @Override
    public void onError(int time, OSSRequest request, Exception exception) {
    }

    @Override
    public void onProgress(OSSRequest request, long currentSize, long totalSize) {
    }

    @Override
    public void onResult(JSONObject data) {
    }
}
