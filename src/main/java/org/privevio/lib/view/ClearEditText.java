/*
 * Keeps a clear icon at the end of the field in step with the text. Every edit and every
 * setClearIco call reapplies the compound drawables, showing the icon only when one is set and the
 * field holds text. An up touch to the right of the text area clears the field while the icon is
 * shown.
 */
package org.privevio.lib.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field with a clear icon at its end while it holds text; touching the icon clears it.
 */
public class ClearEditText extends AppCompatEditText {
    /**
     * 0 means no icon, and showClearIco then sets no end drawable.
     */
    private int clearIco;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearIco();
            }
        });
    }

    public void setClearIco(int resId) {
        clearIco = resId;
        showClearIco();
    }

    private void showClearIco() {
        // Setting all four drawables here also removes any start, top or bottom drawable given in
        // the layout.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, clearIco != 0 && length() > 0 ? clearIco : 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the drawable's width, so the hit zone is the icon plus its
        // padding. In a 300-pixel field with 48 pixels of total right padding, an x above 252
        // clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            // Returning true consumes the up event, so the usual tap handling, such as moving the
            // cursor, does not run.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
