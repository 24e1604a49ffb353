// Stand-in for the video view of the JiaoZi player fork (com.jzvd.Jzvd), written from the project's callers; it is not the
// player's code. Member names follow cn.jzvd:jiaozivideoplayer 7.7.0. A plain view: it plays the URL with
// android.media.MediaPlayer on a SurfaceView, in the normal screen only (no fullscreen, no gestures).
package com.jzvd;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public abstract class Jzvd extends FrameLayout implements SurfaceHolder.Callback {
    static final int STATE_NORMAL = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 5;
    static final int STATE_PAUSE = 6;
    static final int STATE_AUTO_COMPLETE = 7;
    static final int STATE_ERROR = 8;

    static Jzvd CURRENT_JZVD;
    static int ON_PLAY_PAUSE_TMP_STATE = 0;

    int state = STATE_NORMAL;
    public boolean preloading;
    String url;

    protected SurfaceView surfaceView;
    protected MediaPlayer mediaPlayer;

    public Jzvd(Context context) {
        super(context);
        init(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The fork leaves fullscreen here; this view has no fullscreen, so there is nothing to go back from.
     */
    public static boolean backPress() {
        return false;
    }

    public static void releaseAllVideos() {
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.reset();
            CURRENT_JZVD = null;
        }
    }

    public static void goOnPlayOnPause() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.state == STATE_PLAYING && CURRENT_JZVD.mediaPlayer != null) {
            ON_PLAY_PAUSE_TMP_STATE = STATE_PLAYING;
            CURRENT_JZVD.mediaPlayer.pause();
            CURRENT_JZVD.setState(STATE_PAUSE);
        } else {
            ON_PLAY_PAUSE_TMP_STATE = 0;
        }
    }

    public static void goOnPlayOnResume() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.state == STATE_PAUSE && ON_PLAY_PAUSE_TMP_STATE == STATE_PLAYING
                && CURRENT_JZVD.mediaPlayer != null) {
            CURRENT_JZVD.mediaPlayer.start();
            CURRENT_JZVD.setState(STATE_PLAYING);
        }
        ON_PLAY_PAUSE_TMP_STATE = 0;
    }

    public void setUp(String url, String title) {
        this.url = url;
        setState(STATE_NORMAL);
    }

    /**
     * Unlike the player, this neither requests audio focus nor keeps the screen on. It resets any
     * other current view, then prepares a MediaPlayer on the SurfaceView.
     */
    public void startVideo() {
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) {
            CURRENT_JZVD.reset();
        }
        CURRENT_JZVD = this;
        releasePlayer();
        if (url == null || url.isEmpty()) {
            setState(STATE_ERROR);
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        setState(STATE_PREPARING);
        try {
            player.setOnPreparedListener(mp -> {
                if (mediaPlayer == mp) {
                    mp.start();
                    setState(STATE_PLAYING);
                }
            });
            player.setOnCompletionListener(mp -> {
                if (mediaPlayer == mp) {
                    onCompletion();
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (mediaPlayer == mp) {
                    releasePlayer();
                    setState(STATE_ERROR);
                }
                return true;
            });
            player.setDataSource(url);
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            setState(STATE_ERROR);
        }
    }

    public void onCompletion() {
        setState(STATE_AUTO_COMPLETE);
    }

    public void reset() {
        releasePlayer();
        setState(STATE_NORMAL);
    }

    /**
     * In this stub this only stores the value. In the player, setState also updates the controls
     * by calling the matching onState method, such as onStatePreparing or onStatePlaying, and this
     * class has none of those.
     */
    public void setState(int state) {
        this.state = state;
    }

    protected void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
