/*
 * Implements every OBSHandleCallback method with an empty body, so subclasses override only the
 * events they need, and any event not overridden is silently dropped.
 */
package cc.norsavio.obslib.callback;

import com.obs.services.model.GenericRequest;

import org.json.JSONObject;

public class OBSResultHandleCallback implements OBSHandleCallback {

    @Override
    public void onResult(JSONObject data) {
    }

    @Override
    public void onProgress(GenericRequest request, long currentSize, long totalSize) {
    }

    @Override
    public void onSuccess(GenericRequest request, Object result) {
    }

    @Override
    public void onError(int time, GenericRequest request, Exception exception) {
    }
}
