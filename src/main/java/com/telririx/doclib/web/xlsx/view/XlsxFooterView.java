package com.telririx.doclib.web.xlsx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telririx.doclib.web.xlsx.callback.OnXlsxListener;
import com.telririx.doclib.web.xlsx.data.BorderData;
import com.telririx.doclib.web.xlsx.data.StylesData;

/**
 * The spreadsheet editor's input bar: the selected cell's name and value, a button for the formula
 * list (fx) and one that puts the typed value into the cell. It is enabled while a cell is
 * selected.
 */
public class XlsxFooterView extends LinearLayout {
    private final TextView tvCellTag;
    private final EditText etValue;
    private final Button btnFormula;
    private final Button btnOk;
    private OnXlsxListener onXlsxListener;
    private String themeColor;
    private StylesData styles;
    private BorderData borderData;
    private int tabLine = -1;
    private int menuHeight;

    public XlsxFooterView(Context context) {
        this(context, null);
    }

    public XlsxFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        tvCellTag = new TextView(context);
        etValue = new EditText(context);
        btnFormula = new Button(context);
        btnFormula.setText("fx");
        btnOk = new Button(context);
        btnOk.setText("确定");
        addView(tvCellTag);
        addView(btnFormula);
        addView(etValue, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(btnOk);
        btnFormula.setOnClickListener(v -> {
            if (onXlsxListener != null) {
                onXlsxListener.onFormula();
            }
        });
        btnOk.setOnClickListener(v -> {
            if (onXlsxListener != null) {
                onXlsxListener.setCellValue(etValue.getText().toString());
            }
        });
        setSelecteCell(false);
    }

    public void setOnXlsxListener(OnXlsxListener onXlsxListener) {
        this.onXlsxListener = onXlsxListener;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    /** Back to the bar's first state: no value typed. */
    public void initSet() {
        etValue.setText("");
    }

    public void setSelecteCell(boolean select) {
        etValue.setEnabled(select);
        btnFormula.setEnabled(select);
        btnOk.setEnabled(select);
    }

    public void setCellTag(String cellTag) {
        tvCellTag.setText(cellTag);
    }

    public void setValue(String value) {
        etValue.setText(value);
    }

    public void setStyles(StylesData styles) {
        this.styles = styles;
    }

    public void setBorderData(BorderData borderData) {
        this.borderData = borderData;
    }

    /** Which menu tab is open below the bar (-1 none). */
    public void setTabLine(int tabLine) {
        this.tabLine = tabLine;
    }

    /** The height of the menus below the bar: the keyboard's height. */
    public void setMenuHeight(Integer menuHeight) {
        this.menuHeight = menuHeight == null ? 0 : menuHeight;
    }
}
