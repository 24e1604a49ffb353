/*
 * Abstract bottom popup from the XPopup library that keeps an OnSheetListener for subclasses,
 * which must accept a formula tag through setFormulaTag.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;

public abstract class SheetBaseFormulaView extends BottomPopupView{
    public OnSheetListener sheetListener;

    public void setOnSheetListener(OnSheetListener listener) {
        this.sheetListener = listener;
    }

    public SheetBaseFormulaView(@NonNull Context context) {
        super(context);
    }

    public abstract void setFormulaTag(String tag);
}
