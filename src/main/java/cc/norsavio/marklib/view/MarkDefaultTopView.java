/*
 * Inflates the editor's top toolbar into itself and forwards taps on its back, more, AI, redo,
 * undo and history buttons to the inherited markListener. The constructor inflates the layout,
 * then looks up the child views, then makes this view their click listener, so both steps rely on
 * that layout's ids. setHide and setShow switch one button or the whole group by Type. setExtNav
 * swaps in buttons the caller builds, and setWordsNum writes the word count label.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.marklib.R;

import java.util.List;

public class MarkDefaultTopView extends MarkBaseView implements View.OnClickListener {
    // topbar view
    public RelativeLayout backLayout;//返回
    public RelativeLayout moreLayout;//更多
    public RelativeLayout aiLayout;//ai
    public RelativeLayout redoLayout;//重做
    public RelativeLayout undoLayout;//撤销
    public RelativeLayout historyLayout;//历史记录
    /**
     * Holds the extra buttons passed to setExtNav; this class adds no click listener to them, so
     * they keep whatever listeners the caller gave them.
     */
    public LinearLayout extNavLayout;//扩展的导航按钮
    // label
    public TextView historyLabel;//历史记录文字
    public TextView wordsNumLabel;//字数统计

    public MarkDefaultTopView(Context context) {
        this(context, null);
    }

    public MarkDefaultTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating must come before findViews, since findViewById only finds children that are
        // already attached to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_top_view, this);

        findViews();

        // click listener
        bindClickListeners();
    }

    private void findViews() {
        backLayout = findViewById(R.id.rlTopBack);
        moreLayout = findViewById(R.id.rlTopMore);
        aiLayout = findViewById(R.id.rlTopAi);
        redoLayout = findViewById(R.id.rlTopRedo);
        undoLayout = findViewById(R.id.rlTopUndo);
        historyLayout = findViewById(R.id.rlTopHistory);
        extNavLayout = findViewById(R.id.llExtNav);
        historyLabel = findViewById(R.id.tvTopHistory);
        wordsNumLabel = findViewById(R.id.tvWordsNum);

        // Fake bold makes the paint draw the history label heavier without changing its typeface.
        historyLabel.getPaint().setFakeBoldText(true);
    }

    private void bindClickListeners() {
        backLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        aiLayout.setOnClickListener(this);
        redoLayout.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener attached, every tap is dropped.
        if (markListener == null)
            return;

        // The buttons are matched by their layout ids, so a view id that is not listed here does
        // nothing.
        if (view.getId() == R.id.rlTopBack) {
            markListener.onBack();
        } else if (view.getId() == R.id.rlTopRedo) {
            markListener.onRedo();
        } else if (view.getId() == R.id.rlTopUndo) {
            markListener.onUndo();
        } else if (view.getId() == R.id.rlTopMore) {
            markListener.onMoreClicked();
        } else if (view.getId() == R.id.rlTopAi) {
            markListener.onAiClicked();
        } else if (view.getId() == R.id.rlTopHistory) {
            markListener.onHistoryClicked();
        }
    }

    @Override
    public void setExtNav(List<View> views) {
        // A null or empty list returns early and leaves the current buttons in place; a non-empty
        // list replaces all of them in list order.
        if (views == null || views.size() == 0 || extNavLayout == null)
            return;

        int count = views.size();

        extNavLayout.removeAllViews();

        for (int i = 0; i < count; i++) {
            extNavLayout.addView(views.get(i));
        }
    }

    @Override
    public void setHide(Type type) {
        // ALL hides every button and label except backLayout, which keeps its visibility.
        if (type == Type.ALL) {
            undoLayout.setVisibility(GONE);
            redoLayout.setVisibility(GONE);
            aiLayout.setVisibility(GONE);
            moreLayout.setVisibility(GONE);
            extNavLayout.setVisibility(GONE);
            historyLayout.setVisibility(GONE);
            wordsNumLabel.setVisibility(GONE);
        } else if (type == Type.UNDO) {
            undoLayout.setVisibility(GONE);
        } else if (type == Type.REDO) {
            redoLayout.setVisibility(GONE);
        } else if (type == Type.AI) {
            aiLayout.setVisibility(GONE);
        } else if (type == Type.HISTORY) {
            historyLayout.setVisibility(GONE);
        } else if (type == Type.MORE) {
            moreLayout.setVisibility(GONE);
        } else if (type == Type.NAV) {
            extNavLayout.setVisibility(GONE);
        } else if (type == Type.WORDSNUM) {
            wordsNumLabel.setVisibility(GONE);
        }
    }

    @Override
    public void setShow(Type type) {
        // ALL shows the same group that setHide hides, and again leaves backLayout unchanged.
        if (type == Type.ALL) {
            undoLayout.setVisibility(VISIBLE);
            redoLayout.setVisibility(VISIBLE);
            aiLayout.setVisibility(VISIBLE);
            moreLayout.setVisibility(VISIBLE);
            extNavLayout.setVisibility(VISIBLE);
            historyLayout.setVisibility(VISIBLE);
            wordsNumLabel.setVisibility(VISIBLE);
        } else if (type == Type.UNDO) {
            undoLayout.setVisibility(VISIBLE);
        } else if (type == Type.REDO) {
            redoLayout.setVisibility(VISIBLE);
        } else if (type == Type.AI) {
            aiLayout.setVisibility(VISIBLE);
        } else if (type == Type.HISTORY) {
            historyLayout.setVisibility(VISIBLE);
        } else if (type == Type.MORE) {
            moreLayout.setVisibility(VISIBLE);
        } else if (type == Type.NAV) {
            extNavLayout.setVisibility(VISIBLE);
        } else if (type == Type.WORDSNUM) {
            wordsNumLabel.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setWordsNum(long number) {
        if (wordsNumLabel != null) {
            // For a count of 1234 the label reads "全文:1234".
            wordsNumLabel.setText("全文:" + number);
        }
    }
}
