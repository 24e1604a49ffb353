package com.telririx.doclib.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.doclib.listener.OnItemSheetListener;

/**
 * The list of a workbook's sheets; choosing an entry reports it to the OnItemSheetListener.
 */
public class XlsxSheetMoreView extends BottomPopupView {
    private OnItemSheetListener onItemSheetListener;

    public XlsxSheetMoreView(@NonNull Context context) {
        super(context);
    }

    public void setOnItemSheetListener(OnItemSheetListener onItemSheetListener) {
        this.onItemSheetListener = onItemSheetListener;
    }
}
