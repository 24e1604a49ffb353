/*
 * Hosts the cell input bar: an editor mirroring the selected cell's content, plus formula and
 * enter buttons, with every edit and click forwarded to sheetListener. The owner pushes the cell
 * in through setSelectCellTag, which sets the hint, and setSelectedCellValue, which sets the text.
 * Because setText runs the text watcher, those programmatic updates are also reported back as
 * setCellValue or onClearCell whenever a listener is attached. The IME "next" action is throttled
 * through ignoreEvent so that one burst advances only one cell.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cc.norsavio.sheetlib.R;

public class SheetDefaultInputView extends SheetBaseView {
    public ImageButton formulaButton;
    public ImageButton enterButton;
    public SheetEditText editText;
    /**
     * Set by startIgnoreWindow and cleared by the Runnable it posts.
     */
    public Boolean ignoreEvent = false;

    public SheetDefaultInputView(Context context) {
        this(context, null);
    }

    public SheetDefaultInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_input_view, this);
        this.initViews();
        this.bindClickListeners();
        this.bindEditorActionListener();
        this.bindTextWatcher();
    }

    private void initViews() {
        formulaButton = findViewById(R.id.ibtnFormula);
        enterButton = findViewById(R.id.ibtnEnter);
        editText = findViewById(R.id.etCell);
    }

    private void bindClickListeners() {
        formulaButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        editText.setOnClickListener(this);
    }

    /**
     * For 80 ms after the first IME "next", further "next" actions are dropped, so onNextCell
     * fires only once per burst of repeated editor actions.
     */
    private void startIgnoreWindow() {
        ignoreEvent = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreEvent = false;
            }
        },80);
    }

    @Override
    public void resetState() {
        // Focus is requested only while the bar is shown.
        if (getVisibility() == View.VISIBLE) {
            editText.requestFocus();
        }
    }

    public final void bindEditorActionListener() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only when the editor itself is configured for IME_ACTION_NEXT. Returning
                // true consumes every editor action, so the default IME handling never runs for
                // this field.
                if (actionId == EditorInfo.IME_ACTION_NEXT && editText.getImeActions() == EditorInfo.IME_ACTION_NEXT) {
                    if (sheetListener != null && !ignoreEvent) {
                        startIgnoreWindow();
                        sheetListener.onNextCell();
                    }
                }
                return true;
            }
        });
    }

    public final void bindTextWatcher() {
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sheetListener == null) {
                    return;
                }
                String text = s.toString();

                // Scrolls on a pure insertion or a pure deletion, not on a replacement. Typing one
                // character gives before 0, count 1 and scrolls; setText replacing "ab" with "cd"
                // gives before 2, count 2 and does not.
                if ((count > 0 && before == 0) || (before > 0 && count == 0)) {
                    sheetListener.onScrollToCell();
                }
                // An emptied editor clears the cell and then cancels entry, in that order.
                if (!TextUtils.isEmpty(text)) {
                    sheetListener.setCellValue(text);
                } else {
                    sheetListener.onClearCell();
                    sheetListener.onCancelEnter();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (sheetListener == null) {
            return;
        }
        if (v.getId() == R.id.ibtnEnter) {
            sheetListener.onEnterClick();
            // Appending the newline fires the watcher as an insertion, so onScrollToCell and
            // setCellValue follow onEnterClick.
            editText.append("\n");
        } else if (v.getId() == R.id.ibtnFormula) {
            sheetListener.onFormulaClick();
        } else if (v.getId() == R.id.etCell) {
            sheetListener.onScrollToCell();
        }
    }

    /**
     * Shows the cell reference as the hint. It takes the part before the first ':' and reduces a
     * "sheet!ref" prefix to ref, so "Sheet1!A1:B2" gives "A1". A part with two or more '!' yields
     * an empty hint, and an empty tag leaves the hint unchanged.
     */
    @Override
    public void setSelectCellTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            String[] argu = tag.split(":");
            String content = "";
            if (argu.length >= 1) {
                String[] mark = argu[0].split("!");
                if (mark.length == 1) {
                    content = mark[0];
                } else if (mark.length == 2) {
                    content = mark[1];
                }
            }
            editText.setHint(content);
        }
    }

    @Override
    public void setSelectedCellValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            editText.setText(value);
            editText.setSelection(value.length()); // 将光标移动到文本末尾
        } else {
            editText.setText("");
        }
    }
}
