/*
 * Callback contract for Huawei OBS requests: success with an untyped result, errors carrying an
 * int and the exception, byte progress, and a JSON payload.
 */
package cc.norsavio.obslib.callback;

import com.obs.services.model.GenericRequest;

import org.json.JSONObject;

public interface OBSHandleCallback {
    void onSuccess(GenericRequest request, Object result);
    void onError(int time, GenericRequest request, Exception exception);
    void onProgress(GenericRequest request, long currentSize, long totalSize);
    void onResult(JSONObject data);
}
