package com.telririx.doclib.http;

import retrofit2.Response;

/**
 * Receives the results of RequestPresenter.sendParams on the main thread, with the number the
 * caller passed.
 */
public interface ReceiveListener {

    /**
     * A response arrived (any HTTP status).
     */
    void onSuccess(Response response, int num);

    /**
     * The request failed without a response; str is the error's message.
     */
    void onFailure(String str, int num);
}
