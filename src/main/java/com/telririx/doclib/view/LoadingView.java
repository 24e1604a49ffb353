package com.telririx.doclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telririx.doclib.listener.WifiListener;

/**
 * The in-layout loading state of a screen (a spinner); after a failed request it shows "no
 * network, tap to retry", and a tap asks the WifiListener to load again.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView tvNoWifi;
    private WifiListener wifiListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tvNoWifi = new TextView(context);
        tvNoWifi.setText("网络异常，点击重试");
        tvNoWifi.setVisibility(GONE);
        addView(tvNoWifi, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tvNoWifi.setOnClickListener(v -> {
            tvNoWifi.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            if (wifiListener != null) {
                wifiListener.Refresh();
            }
        });
    }

    public void setWifiListener(WifiListener wifiListener) {
        this.wifiListener = wifiListener;
    }

    /** The failed state: the spinner is replaced by the retry text. */
    public void setLoadingVisible() {
        progressBar.setVisibility(GONE);
        tvNoWifi.setVisibility(VISIBLE);
    }
}
