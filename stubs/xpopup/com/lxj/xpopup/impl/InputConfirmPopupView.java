// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/** A confirm popup with a text box; confirm hands the typed text, trimmed, to the listener. */
public class InputConfirmPopupView extends ConfirmPopupView {
    public CharSequence inputContent;
    public int maxLength;
    protected OnInputConfirmListener inputConfirmListener;
    protected EditText et_input;

    public InputConfirmPopupView(Context context) {
        super(context);
    }

    public InputConfirmPopupView setListener(OnInputConfirmListener inputConfirmListener, OnCancelListener cancelListener) {
        this.inputConfirmListener = inputConfirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    public EditText getEditText() {
        return et_input;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        et_input = new EditText(getContext());
        et_input.setHint(hint);
        if (maxLength > 0) et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        et_input.setText(inputContent);
        et_input.setSelection(et_input.getText().length());
        // The stub adds the edit box in code, just above the button row, whereas XPopup takes it
        // from the confirm layout it inflates.
        layout.addView(et_input, layout.getChildCount() - 1);
    }

    @Override
    public void onClick(View v) {
        if (v != tv_confirm) {
            super.onClick(v);
            return;
        }
        if (inputConfirmListener != null) inputConfirmListener.onConfirm(et_input.getText().toString().trim());
        if (Boolean.TRUE.equals(popupInfo.autoDismiss)) dismiss();
    }
}
