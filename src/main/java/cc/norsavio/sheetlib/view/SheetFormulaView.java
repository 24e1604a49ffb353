/*
 * Collects a start cell and an end cell from two inputs and upper-cases them as they are typed. It
 * joins them into a range such as A2:E5, shows that range live in an example line, and on OK
 * passes it with the formula tag to sheetListener.onFormulaChanged. onCreate must run initViews
 * before the default values and listeners are set up, since both use the looked-up views.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.sheetlib.R;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.ClearEditText;

/**
 * A通用公式自定义布局，需要填写开始范围和结束范围
 */
public class SheetFormulaView extends SheetBaseFormulaView implements View.OnClickListener {
    public TextView nameText, exampleText, cancelText, okText;
    public ClearEditText startCellInput, endCellInput;
    /**
     * Formula name shown in the header and sent back along with the chosen range.
     */
    public String formulaTag;

    /**
     * Upper-cased copies of the two inputs, kept in step by the text watchers; each is empty when
     * its input is cleared.
     */
    public String startRange = "", endRange = "";

    /**
     * These are used only as input hints and in the placeholder example; an empty input still
     * yields an empty range.
     */
    public static final String DEFAULT_START_CELL = "A2", DEFAULT_END_CELL = "E5";

    public SheetFormulaView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
        // 初始化默认值
        initDefaultValues();
        // 添加事件监听
        initListeners();
    }

    private void initDefaultValues() {
        // Runs before initListeners, so the clearing setText calls inside setFormulaTag don't
        // reach the watchers and both ranges stay empty.
        setFormulaTag(formulaTag);
        startCellInput.setHint(DEFAULT_START_CELL);
        endCellInput.setHint(DEFAULT_END_CELL);
        updateExampleText();
    }

    private void initViews() {
        nameText = findViewById(R.id.tvFormulaName);
        startCellInput = findViewById(R.id.etNumber1);
        endCellInput = findViewById(R.id.etNumber2);
        exampleText = findViewById(R.id.tvExample);
        cancelText = findViewById(R.id.tvCancel);
        okText = findViewById(R.id.tvOk);

        nameText.getPaint().setFakeBoldText(true);
    }

    private void initListeners() {
        startCellInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "b3" stores "B3"; the cell format is not checked.
                if (!TextUtils.isEmpty(s.toString())) {
                    startRange = s.toString().toUpperCase();
                } else {
                    startRange = "";
                }
                updateExampleText();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        endCellInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    endRange = s.toString().toUpperCase();
                } else {
                    endRange = "";
                }
                updateExampleText();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.sheet_formula_view;
    }

    @Override
    public void onClick(View v) {
        // OK with no listener returns without dismissing. With both ranges empty, a toast is shown
        // and the view stays open.
        if (v.getId() == R.id.tvOk) {
            if (sheetListener == null) return;
            if (TextUtils.isEmpty(startRange) && TextUtils.isEmpty(endRange)) {
                ToastUtils.showText(getContext(), "请输入取值区域");
                return;
            }

            // Joins the parts: start "A2" and end "E5" give "A2:E5", while only end "E5" gives
            // "E5" with no colon.
            String range = "";
            if (!TextUtils.isEmpty(startRange)) {
                range = startRange;
            }
            if (!TextUtils.isEmpty(endRange)) {
                if (!TextUtils.isEmpty(range)) {
                    range += ":" + endRange;
                } else {
                    range += endRange;
                }
            }
            sheetListener.onFormulaChanged(formulaTag, range);
        }
        // Reached by cancel and by a completed OK, and closes the view.
        dismiss();
    }

    @Override
    public void setFormulaTag(String formulaTag) {
        this.formulaTag = formulaTag;
        // An empty tag leaves the previous name text in place but still clears both inputs. Once
        // listeners are attached, that clearing also resets the ranges through the watchers.
        if (nameText != null && !TextUtils.isEmpty(formulaTag)) {
            nameText.setText(formulaTag);
        }
        if (startCellInput != null) {
            startCellInput.setText("");
        }
        if (endCellInput != null) {
            endCellInput.setText("");
        }
    }

    public final void updateExampleText() {
        // Posted so the text is set from the view's message queue after the current call returns.
        // Each keystroke posts one update, which reads the ranges as they stand when it runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(startRange) && TextUtils.isEmpty(endRange)) {
                    // With nothing typed, the example falls back to the A2:E5 placeholder.
                    exampleText.setText("取值区域:" + formulaTag + "(A2:E5)");
                } else {
                    String range = "";
                    if (!TextUtils.isEmpty(startRange)) {
                        range = startRange;
                    }
                    if (!TextUtils.isEmpty(endRange)) {
                        if (!TextUtils.isEmpty(range)) {
                            range += ":" + endRange;
                        } else {
                            range += endRange;
                        }
                    }
                    exampleText.setText("取值区域:" + formulaTag + "(" + range + ")");
                }
            }
        });

    }


}
