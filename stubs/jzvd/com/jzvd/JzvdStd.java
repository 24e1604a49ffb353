// Stand-in for the standard video view of the JiaoZi player fork (com.jzvd.JzvdStd), written from the project's callers;
// it is not the player's code. Member names follow cn.jzvd:jiaozivideoplayer 7.7.0, except OnJZVDListener, which only the
// fork has. The poster image and the title cover the video until it plays; the poster comes back when it stops.
package com.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JzvdStd extends Jzvd {
    public ImageView posterImageView;
    public TextView titleTextView;
    public OnJZVDListener onJZVDListener;

    public interface OnJZVDListener {
        /** Playback reached the end. */
        void onCompletion();

        /** The screen mode changed; this view has only the normal screen, so it never reports one. */
        void onScreenChanged(int screen);
    }

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        posterImageView = new ImageView(context);
        posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(posterImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTextView = new TextView(context);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setOnJZVDListener(OnJZVDListener listener) {
        onJZVDListener = listener;
    }

    @Override
    public void setUp(String url, String title) {
        super.setUp(url, title);
        titleTextView.setText(title);
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        boolean playing = state == STATE_PLAYING || state == STATE_PAUSE;
        posterImageView.setVisibility(playing ? View.GONE : View.VISIBLE);
        titleTextView.setVisibility(playing || titleTextView.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        if (onJZVDListener != null) {
            onJZVDListener.onCompletion();
        }
    }
}
