/*
 * The constructor loads the clear icon, from the iconClear attribute or a default, and starts with
 * it hidden. Focus changes and text changes then toggle it as the right compound drawable, and
 * onTouchEvent empties the text when a release lands inside that drawable's area. hasFocus is
 * cached by onFocusChange so that onTextChanged only shows the icon while the field is focused.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

/**
 * An edit text with a clear icon at its end, shown while it has focus and text. Tapping the icon
 * empties the text.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * May be null when the resource cannot be loaded; the icon then never appears.
     */
    public Drawable clearDrawable;
    public boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int iconRes = R.mipmap.ic_search_clear;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
            iconRes = a.getResourceId(R.styleable.ClearEditText_iconClear, iconRes);
            a.recycle();
        }
        clearDrawable = ContextCompat.getDrawable(context, iconRes);
        if (clearDrawable != null) {
            // setCompoundDrawables draws a drawable with the bounds it already has, so they must
            // be set before it is shown.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon lies between the total right padding, which includes the drawable, and the
            // plain right padding; e.g. width 500, total right padding 80 and padding 20 make any
            // x between 420 and 480 a hit.
            int iconStart = getWidth() - getTotalPaddingRight();
            if (event.getX() > iconStart && event.getX() < getWidth() - getPaddingRight()) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText() != null && getText().length() > 0);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
