package cc.norsavio.baselib.request;

import retrofit2.Response;

/**
 * Receives the results of RequestPresenter.request on the main thread.
 */
public interface ReceiveListener {

    /**
     * Any HTTP response, successful or not.
     */
    void onReceiveSuccess(Response response, int requestCode, Object data);

    /**
     * The request failed without a response (network error, conversion error, cancel).
     */
    void onReceiveError(Throwable t, int requestCode, Object data);
}
