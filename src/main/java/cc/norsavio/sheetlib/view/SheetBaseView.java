/*
 * Abstract LinearLayout base for the sheet panels. It holds the OnSheetListener, a highlight color
 * and an untyped data list, and offers empty hooks that subclasses override as needed.
 * SheetDefaultBottomView overrides updateVisibility and SheetDefaultAddImgView overrides
 * setStyles; calling a hook that a subclass does not override does nothing.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.sheetlib.R;

import java.util.List;

import org.json.JSONObject;

public abstract class SheetBaseView extends LinearLayout implements View.OnClickListener {
    public OnSheetListener sheetListener;
    /**
     * Set from getContext() in a field initializer, which runs after the LinearLayout constructor,
     * so the context is already available. setDefaultColor replaces this value.
     */
    public int defaultColor = ContextCompat.getColor(getContext(), R.color.default_blue_theme_selected_color);
    public List<?> listDatas;

    public SheetBaseView(Context context) {
        this(context, null);
    }

    public SheetBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public View findViewByResId(@IdRes int resId) {
        return findViewById(resId);
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setListDatas(List<?> listDatas) {
        this.listDatas = listDatas;
    }

    public void setOnSheetListener(OnSheetListener listener) {
        this.sheetListener = listener;
    }

    public enum Type {
        UNDO, REDO, CLOSE, MORE, HISTORY, NAV, ALL, ADDSHEET, KEYBOARD, FONTSTYLE, CELLSTYLE, CELLSETTING, ADDIMAGE, NONE;

        /**
         * Returns a new array on each call, in declaration order, so a caller can change its copy
         * without affecting others.
         */
        public static Type[] getAll() {
          return new Type[] {UNDO, REDO, CLOSE, MORE, HISTORY, NAV, ALL, ADDSHEET, KEYBOARD, FONTSTYLE, CELLSTYLE, CELLSETTING, ADDIMAGE, NONE};
        }
    }

    public void setTopSaveOrBack(int type) {

    }

    public void setExtNav(List<View> views) {

    }

    public void setSelectCellTag(String selectCellTag) {

    }

    public void setSelectPos(int cellType) {

    }


    public void updateVisibility(Type type, Boolean isOpen) {

    }

    public void setSelectedCellValue(String val) {

    }

    public void setHide(Type type) {

    }

    public void setShow(Type type) {

    }

    public void resetState() {

    }

    public void setStyles(JSONObject data) {

    }
}
