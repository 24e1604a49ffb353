package org.privevio.lib.http;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a Retrofit call and hands its result to the listener on the main thread (as Retrofit does
 * on Android) with the code it was sent with. A response that is not successful or has no body
 * counts as a failure.
 */
public class RequestPresenter<T> {
    private final ReceiveListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestPresenter(ReceiveListener listener) {
        this.listener = listener;
    }

    public void sendParams(Call<T> call, final int isLoading) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mainHandler.post(() -> listener.onSuccess(response, isLoading));
                } else {
                    mainHandler.post(() -> listener.onFailure(response.message(), isLoading));
                }
            }

            @Override
            public void onFailure(Call<T> call, final Throwable t) {
                mainHandler.post(() -> listener.onFailure(t.getMessage(), isLoading));
            }
        });
    }
}
