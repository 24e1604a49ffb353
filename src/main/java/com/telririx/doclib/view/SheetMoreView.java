/*
 * A bottom popup whose title shows the workbook name and whose buttons report rename or delete to
 * an OnSheetListener; cancel only closes it.
 */
package com.telririx.doclib.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.doclib.R;
import com.telririx.doclib.listener.OnSheetListener;

/**
 * The menu of a sheet tab: rename or delete the sheet; the workbook's name is its title.
 */
public class SheetMoreView extends BottomPopupView implements View.OnClickListener {
    private TextView tvXlsxName;
    private String xlsxName;
    private OnSheetListener onSheetListener;

    public SheetMoreView(@NonNull Context context) {
        super(context);
    }

    public void setOnSheetListener(OnSheetListener onSheetListener) {
        this.onSheetListener = onSheetListener;
    }

    /**
     * The name may arrive before the layout is inflated. It is kept in xlsxName and applied by
     * initPopupContent, and the view is updated directly only once tvXlsxName exists.
     */
    public void setXlsxName(String xlsxName) {
        this.xlsxName = xlsxName;
        if (tvXlsxName != null) {
            tvXlsxName.setText(xlsxName);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.sheet_more_view;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        tvXlsxName = findViewById(R.id.tvXlsxName);
        tvXlsxName.setText(xlsxName);
        findViewById(R.id.tvRename).setOnClickListener(this);
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button closes the popup first, so cancel needs no branch of its own and a missing
        // listener still dismisses.
        dismiss();
        if (onSheetListener == null) {
            return;
        }
        if (v.getId() == R.id.tvRename) {
            onSheetListener.onSheetRename();
        } else if (v.getId() == R.id.tvDelete) {
            onSheetListener.onSheetDelete();
        }
    }
}
