package org.privevio.lib.http;

import retrofit2.Response;

/**
 * Results of a request sent through RequestPresenter, on the main thread; isLoading is the code
 * the request was sent with.
 */
public interface ReceiveListener {
    void onSuccess(Response response, int isLoading);

    void onFailure(String msg, int isLoading);
}
