package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Cell input of SheetDefaultInputView. getImeActions gives the action part of the IME options, so
 * the input view can tell whether the IME "next" action belongs to this field.
 */
public class SheetEditText extends AppCompatEditText {

    public SheetEditText(Context context) {
        super(context);
    }

    public SheetEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SheetEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getImeActions() {
        return getImeOptions() & EditorInfo.IME_MASK_ACTION;
    }
}
