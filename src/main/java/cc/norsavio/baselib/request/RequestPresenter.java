package cc.norsavio.baselib.request;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a Retrofit call asynchronously and hands the result to its listener on the main thread,
 * with the request code and the extra object the caller passed.
 */
public class RequestPresenter<T> {
    public ReceiveListener listener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestPresenter(ReceiveListener listener) {
        this.listener = listener;
    }

    public void request(Call<T> call, final int requestCode, final Object data) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull final Response<T> response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveSuccess(response, requestCode, data);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull final Throwable t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveError(t, requestCode, data);
                    }
                });
            }
        });
    }
}
