/*
 * A bottom popup that shows the chosen formula's name and asks for the range it works on. Both OK
 * and Cancel close the popup first and only then tell the OnFormulaListener; OK also passes the
 * range text. setName may be called before or after the layout is inflated, because the name is
 * stored and initPopupContent copies it into the label.
 */
package com.telririx.doclib.web.xlsx.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.doclib.R;

/**
 * Asks for the range a chosen formula works on (e.g. A1:B3) and hands it to the listener.
 */
public class XlsxFormulaView extends BottomPopupView {
    private TextView tvFormulaName;
    private EditText etRange;
    private String name;
    private OnFormulaListener onFormulaListener;

    public XlsxFormulaView(@NonNull Context context) {
        super(context);
    }

    public void setOnFormulaListener(OnFormulaListener onFormulaListener) {
        this.onFormulaListener = onFormulaListener;
    }

    public void setName(String name) {
        this.name = name;
        // Before initPopupContent has run the label does not exist yet; the stored name is shown
        // once it does.
        if (tvFormulaName != null) {
            tvFormulaName.setText(name);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xlsx_formula_view;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        tvFormulaName = findViewById(R.id.tvFormulaName);
        etRange = findViewById(R.id.etRange);
        tvFormulaName.setText(name);
        findViewById(R.id.tvOk).setOnClickListener(v -> {
            dismiss();
            if (onFormulaListener != null) {
                // The range goes out exactly as typed, with no check of its form, so an empty
                // field gives an empty string.
                onFormulaListener.onCalcula(etRange.getText().toString());
            }
        });
        findViewById(R.id.tvCancel).setOnClickListener(v -> {
            dismiss();
            if (onFormulaListener != null) {
                onFormulaListener.onFormulaCancel();
            }
        });
    }

    /**
     * One of these runs on each button press, always after dismiss has been called.
     */
    public interface OnFormulaListener {
        void onCalcula(String range);

        void onFormulaCancel();
    }
}
