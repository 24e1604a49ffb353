package com.telririx.doclib.http;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a Retrofit call asynchronously and hands the result to its listener on the main thread,
 * with the number the caller passed.
 */
public class RequestPresenter<T> {
    private final ReceiveListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestPresenter(ReceiveListener listener) {
        this.listener = listener;
    }

    public void sendParams(Call<T> call, final int num) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull final Response<T> response) {
                mainHandler.post(() -> listener.onSuccess(response, num));
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull final Throwable t) {
                mainHandler.post(() -> listener.onFailure(t.getMessage(), num));
            }
        });
    }
}
