package com.telririx.doclib.http;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a Retrofit call asynchronously and hands the result to its listener (Retrofit calls back on
 * the main thread on Android).
 */
public class RequestPresenter<T> {
    private final ReceiveListener listener;

    public RequestPresenter(ReceiveListener listener) {
        this.listener = listener;
    }

    public void sendParams(Call<T> call, final int num) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                listener.onSuccess(response, num);
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                listener.onFailure(t.getMessage(), num);
            }
        });
    }
}
