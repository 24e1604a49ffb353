// Stand-in for the XPopup library (com.lxj.xpopup), written from the project's callers; it is not the library's code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.interfaces.OnSelectListener;

/** A confirm-style card with a title over a list of text rows; a tap on a row goes to the listener. */
public class CenterListPopupView extends ConfirmPopupView {
    private String[] data = new String[0];
    private OnSelectListener selectListener;

    public CenterListPopupView(Context context) {
        super(context);
    }

    public CenterListPopupView setStringData(CharSequence title, String[] data) {
        this.title = title;
        this.data = data == null ? new String[0] : data;
        return this;
    }

    public CenterListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        layout.removeViewAt(layout.getChildCount() - 1);
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            TextView row = addText(layout, 16, tv_title.getCurrentTextColor());
            row.setText(data[i]);
            row.setPadding(0, dp(12), 0, dp(12));
            row.setOnClickListener(v -> {
                if (selectListener != null) selectListener.onSelect(position, data[position]);
                if (Boolean.TRUE.equals(popupInfo.autoDismiss)) dismiss();
            });
        }
    }
}
