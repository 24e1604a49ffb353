package org.privevio.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.privevio.lib.listener.WifiListener;

/**
 * The in-page loading view: a spinner while a request runs; when it failed, a line to tap that
 * asks the listener to load again.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView tvRetry;
    private WifiListener wifiListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tvRetry = new TextView(context);
        tvRetry.setText("加载失败，点击重试");
        tvRetry.setVisibility(GONE);
        addView(tvRetry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tvRetry.setOnClickListener(v -> {
            tvRetry.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            if (wifiListener != null) {
                wifiListener.Refresh();
            }
        });
    }

    public void setWifiListener(WifiListener wifiListener) {
        this.wifiListener = wifiListener;
    }

    /** The request failed: the view stays, showing the retry line. */
    public void setLoadingVisible() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        tvRetry.setVisibility(VISIBLE);
    }
}
