// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * A popup is this full-size overlay, added to the host activity's decor view while shown. It holds
 * one container (getPopupContentView) that the layout of getImplLayoutId is inflated into; the
 * rest of the overlay is the shadow that takes touches outside the popup.
 */
public abstract class BasePopupView extends FrameLayout {
    private static final int DISMISS = 0, SHOW = 1, DISMISSING = 2;

    public PopupInfo popupInfo = new PopupInfo();
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected boolean isCreated = false;
    private int status = DISMISS;
    private final FrameLayout contentView;

    public BasePopupView(Context context) {
        super(context);
        contentView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(limit(widthSpec, getMaxWidth()), limit(heightSpec, getMaxHeight()));
            }
        };
        contentView.setClickable(true);
        addView(contentView);
    }

    private static int limit(int spec, int max) {
        if (max <= 0) return spec;
        int mode = MeasureSpec.getMode(spec);
        if (mode != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(spec) <= max) return spec;
        return MeasureSpec.makeMeasureSpec(max, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    /** Layout inflated into the popup's container; 0 when the popup builds its content in code. */
    protected int getImplLayoutId() { return 0; }

    /** Called once, right after the layout is inflated. */
    protected void initPopupContent() { }

    /** Called once, after initPopupContent, before the first show. */
    protected void onCreate() { }

    protected void onShow() { }
    protected void onDismiss() { }

    /** 0 means no limit. */
    protected int getMaxWidth() { return 0; }
    protected int getMaxHeight() { return 0; }

    /** 0 means the content's own width. */
    protected int getPopupWidth() { return 0; }

    public View getPopupContentView() {
        return contentView;
    }

    /** Inflates getImplLayoutId into the container unless that has been done. */
    protected final void inflateImplView() {
        if (contentView.getChildCount() == 0 && getImplLayoutId() != 0) {
            contentView.addView(LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentView, false));
        }
    }

    protected Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public Window getHostWindow() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getWindow();
    }

    private XPopupCallback callback() {
        return popupInfo == null ? null : popupInfo.xPopupCallback;
    }

    public BasePopupView show() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || status != DISMISS) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        if (!isCreated) {
            isCreated = true;
            inflateImplView();
            initPopupContent();
            onCreate();
            if (callback() != null) callback().onCreated(this);
        }
        status = SHOW;
        if (callback() != null) callback().beforeShow(this);
        attachToHost((ViewGroup) activity.getWindow().getDecorView());
        // onShow and the callback's onShow run in this same call, before any animation has run,
        // whereas the library calls them only after its show animation ends.
        onShow();
        if (callback() != null) callback().onShow(this);
        return this;
    }

    private void attachToHost(ViewGroup decor) {
        boolean bottom = this instanceof BottomPopupView, partShadow = this instanceof PartShadowPopupView;
        int gravity = bottom ? Gravity.BOTTOM : this instanceof PositionPopupView ? Gravity.TOP | Gravity.CENTER_HORIZONTAL
                : partShadow ? Gravity.TOP : Gravity.CENTER;
        int width = getPopupWidth() > 0 ? getPopupWidth() : bottom || partShadow ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT, gravity));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (partShadow && popupInfo.atView != null) {
            int[] location = new int[2];
            popupInfo.atView.getLocationInWindow(location);
            lp.topMargin = location[1] + popupInfo.atView.getHeight();
        }
        setBackgroundColor(Boolean.TRUE.equals(popupInfo.hasShadowBg) ? Color.parseColor("#7F000000") : Color.TRANSPARENT);
        decor.addView(this, lp);
        // Only TranslateFromTop is animated here, and any other PopupAnimation, or none, shows the
        // content at once. The library animates every popup in, and by default center popups scale
        // and fade.
        if (popupInfo.popupAnimation == PopupAnimation.TranslateFromTop) {
            contentView.setTranslationY(-decor.getHeight());
            contentView.animate().translationY(0).setDuration(300).start();
        } else if (bottom && Boolean.TRUE.equals(popupInfo.autoOpenSoftInput) && Boolean.TRUE.equals(popupInfo.isMoveUpToKeyboard)) {
            // The content is moved up once by the set keyboardHeight, not by the keyboard's
            // measured height, and it stays there if the keyboard closes. The library follows
            // keyboard changes while the popup is shown.
            contentView.setTranslationY(-popupInfo.keyboardHeight);
        }
        if (popupInfo.isRequestFocus) {
            setFocusableInTouchMode(true);
            requestFocus();
        }
        EditText editText = findEditText(contentView);
        if (editText != null && popupInfo.autoFocusEditText) {
            editText.requestFocus();
            if (Boolean.TRUE.equals(popupInfo.autoOpenSoftInput)) {
                getInputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return view.getVisibility() == VISIBLE ? (EditText) view : null;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void dismiss() {
        if (status != SHOW) return;
        status = DISMISSING;
        if (callback() != null) callback().beforeDismiss(this);
        getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
        contentView.animate().cancel();
        contentView.setTranslationY(0);
        // The popup is removed at once with no exit animation, and onDismiss runs right after. The
        // library animates the popup out first and calls onDismiss when that animation ends.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        status = DISMISS;
        onDismiss();
        if (callback() != null) callback().onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) handler.removeCallbacksAndMessages(null);
    }

    public boolean isShow() {
        return status == SHOW;
    }

    public boolean isDismiss() {
        return status == DISMISS;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (status == SHOW && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && (callback() == null || !callback().onBackPressed(this))
                    && Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed)) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Only touches outside the container get here: the container itself is clickable. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (status != SHOW) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN && Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside)) {
            dismiss();
        }
        return !popupInfo.isClickThrough;
    }
}
