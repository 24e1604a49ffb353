/*
 * Context panel for the current selection that offers row and column insertion and deletion plus
 * cell merging, forwarding each tap to the base view's sheetListener. The constructors inflate the
 * layout, look up the child views, and then register this view as their click listener. setStyles
 * stores the selection description and uses the keys rowNum, columnNum, allRowNum, allColumnNum
 * and merge to relabel the panel and show or hide its sections. onClick reads the same stored
 * styles to choose between merging and cancelling a merge, so until setStyles is called a merge
 * tap always goes to onMergeClick.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.sheetlib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetDefaultCellSettingView extends SheetBaseView {
    public LinearLayout addRowLayout;
    public TextView addRowAboveView;
    public TextView addRowBelowView;

    public LinearLayout deleteRowLayout;
    public TextView deleteRowView;

    public LinearLayout addColLayout;
    public TextView addColLeftView;
    public TextView addColRightView;

    public LinearLayout deleteColLayout;
    public TextView deleteColView;

    public LinearLayout mergeLayout;

    public TextView mergeCellView;

    /**
     * Last object passed to setStyles, possibly null; onClick reads its "merge" key when deciding
     * between merge and cancel.
     */
    public JSONObject styles;

    public SheetDefaultCellSettingView(Context context) {
        this(context, null);
    }

    public SheetDefaultCellSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the parent attaches the layout's children, which initViews must
        // find, so this line has to run first.
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_cell_setting_view, this);
        initViews();
        // Must follow initViews, because it calls setOnClickListener on the fields that initViews
        // fills.
        bindListeners();
    }

    private void initViews() {
        addRowLayout = findViewById(R.id.llAddRow);
        addRowAboveView = findViewById(R.id.tvAddRowAbove);
        addRowBelowView = findViewById(R.id.tvAddRowBelow);

        deleteRowLayout = findViewById(R.id.llDelRow);
        deleteRowView = findViewById(R.id.tvDelRow);

        addColLayout = findViewById(R.id.llAddCol);
        addColLeftView = findViewById(R.id.tvAddColLeft);
        addColRightView = findViewById(R.id.tvAddColRight);

        deleteColLayout = findViewById(R.id.llDelCol);
        deleteColView = findViewById(R.id.tvDelCol);

        mergeLayout = findViewById(R.id.llMerge);
        mergeCellView = findViewById(R.id.tvMergeCellAndCancel);
    }

    private void bindListeners() {
        addRowAboveView.setOnClickListener(this);
        addRowBelowView.setOnClickListener(this);

        deleteRowView.setOnClickListener(this);

        addColLeftView.setOnClickListener(this);
        addColRightView.setOnClickListener(this);

        deleteColView.setOnClickListener(this);

        mergeCellView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener attached, every tap is ignored.
        if (sheetListener == null) return;
        if (view.getId() == R.id.tvAddRowAbove) {
            // The first argument is 0 for the above and left buttons and 1 for the below and right
            // buttons; every call passes 1 as the second argument.
            sheetListener.onInsertRow(0, 1);
        } else if (view.getId() == R.id.tvAddRowBelow) {
            sheetListener.onInsertRow(1, 1);
        } else if (view.getId() == R.id.tvDelRow) {
            sheetListener.onDeleteRow();
        } else if (view.getId() == R.id.tvAddColLeft) {
            sheetListener.onInsertColumn(0, 1);
        } else if (view.getId() == R.id.tvAddColRight) {
            sheetListener.onInsertColumn(1, 1);
        } else if (view.getId() == R.id.tvDelCol) {
            sheetListener.onDeleteColumn();
        } else if (view.getId() == R.id.tvMergeCellAndCancel) {
            try {
                // Merge is requested when styles is null, lacks "merge", or has it false; cancel
                // is requested only when "merge" reads as true. A value that getBoolean cannot
                // read throws, and the tap then does nothing.
                if (null == styles || !styles.has("merge") || !styles.getBoolean("merge")) {
                    sheetListener.onMergeClick();
                } else {
                    sheetListener.onCancelMergeClick();
                }
            } catch (JSONException ignored) {

            }
        }
    }

    @Override
    public void setStyles(JSONObject styles) {
        this.styles = styles;

        // Each call first restores the default labels, full visibility and a disabled grey merge
        // tool, so nothing from the previous selection carries over.
        deleteRowView.setText(getContext().getString(R.string.delete_row));
        deleteColView.setText(getContext().getString(R.string.delete_col));
        mergeCellView.setText(getContext().getString(R.string.merge_cell));

        addRowLayout.setVisibility(VISIBLE);
        deleteRowLayout.setVisibility(VISIBLE);
        addColLayout.setVisibility(VISIBLE);
        deleteColLayout.setVisibility(VISIBLE);
        mergeLayout.setVisibility(VISIBLE);
        mergeCellView.setEnabled(false);
        Drawable defaultMergeIcon = ContextCompat.getDrawable(getContext(), R.mipmap.icon_sheet_tool_merge_cell_no);
        defaultMergeIcon.setBounds(0, 0,
                defaultMergeIcon.getMinimumWidth(),
                defaultMergeIcon.getMinimumHeight());
        mergeCellView.setCompoundDrawables(defaultMergeIcon, null, null, null);
        mergeCellView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_un_color));
        // With null styles the panel stays in the default state: every section is visible and
        // merge is disabled.
        if (null == styles) return;
        // A JSONException stops the update where it occurs, keeping earlier changes and skipping
        // later ones; for example, a malformed columnNum leaves the merge tool at its disabled
        // default.
        try {
            // Defaults to 1 when the key is absent, which makes the merge check below treat the
            // selection as a single row.
            int rowNumber = 1;
            if (styles.has("rowNum")) {
                rowNumber = styles.getInt("rowNum");
                deleteRowView.setText("删除" + rowNumber + "行");
                // When the selection spans every row (for example rowNum 10 and allRowNum 10), the
                // add-row, delete-row and merge sections are hidden.
                if (styles.has("allRowNum") && styles.getInt("allRowNum") == rowNumber) {
                    addRowLayout.setVisibility(GONE);
                    deleteRowLayout.setVisibility(GONE);
                    mergeLayout.setVisibility(GONE);
                }
            }

            int colNumber = 1;
            if (styles.has("columnNum")) {
                colNumber = styles.getInt("columnNum");
                deleteColView.setText("删除" + colNumber + "列");
                // The same rule applies to columns; either full span alone is enough to hide
                // merge.
                if (styles.has("allColumnNum") && styles.getInt("allColumnNum") == colNumber) {
                    addColLayout.setVisibility(GONE);
                    deleteColLayout.setVisibility(GONE);
                    mergeLayout.setVisibility(GONE);
                }
            }

            // The merge tool is rebuilt from the disabled defaults and changes only when the
            // selection covers more than one cell.
            int mergeToolIconRes = R.mipmap.icon_sheet_tool_merge_cell_no;
            int mergeToolTextColor = R.color.default_tool_un_color;
            int mergeToolTextRes = R.string.merge_cell;
            mergeCellView.setEnabled(false);
            // rowNum 1 with columnNum 3 enables merge, while 1 and 1 leave it disabled; a true
            // "merge" flag swaps in the cancel icon and text.
            if (rowNumber > 1 || colNumber > 1) {
                mergeCellView.setEnabled(true);
                mergeToolTextColor = R.color.default_tool_color;
                if (styles.has("merge") && styles.getBoolean("merge")) {
                    mergeToolIconRes = R.mipmap.icon_sheet_tool_merge_cancel;
                    mergeToolTextRes = R.string.merge_cell_cancel;
                } else {
                    mergeToolIconRes = R.mipmap.icon_sheet_tool_merge_cell;
                }
            }
            // Bounds must be set because setCompoundDrawables draws the drawable using its current
            // bounds.
            Drawable mergeToolIconDrawable = ContextCompat.getDrawable(getContext(), mergeToolIconRes);
            mergeToolIconDrawable.setBounds(0, 0,
                    mergeToolIconDrawable.getMinimumWidth(),
                    mergeToolIconDrawable.getMinimumHeight());
            mergeCellView.setCompoundDrawables(mergeToolIconDrawable, null, null, null);
            mergeCellView.setTextColor(ContextCompat.getColor(getContext(), mergeToolTextColor));
            mergeCellView.setText(getResources().getString(mergeToolTextRes));
        } catch (JSONException ignored) {

        }
    }
}
