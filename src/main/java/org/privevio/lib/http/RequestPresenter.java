package org.privevio.lib.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a Retrofit call and hands its result to the listener with the code it was sent with.
 * A response that is not successful or has no body counts as a failure.
 */
public class RequestPresenter<T> {
    private final ReceiveListener listener;

    public RequestPresenter(ReceiveListener listener) {
        this.listener = listener;
    }

    public void sendParams(Call<T> call, final int isLoading) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    listener.onSuccess(response, isLoading);
                } else {
                    listener.onFailure(response.message(), isLoading);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                listener.onFailure(t.getMessage(), isLoading);
            }
        });
    }
}
