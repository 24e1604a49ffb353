/*
 * Shows a document's actions as a bottom popup built from doc_more_view. The name may be set
 * before the popup's views exist, so it is stored and applied again in initPopupContent. Each
 * action view in the layout is wired to onClick. A click always dismisses the popup first and then
 * calls the matching listener method; cancel only closes it.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cytara.word.R;
import cn.cytara.word.listener.OnDocMoreListener;

import com.lxj.xpopup.core.BottomPopupView;

/**
 * A document's "more" menu: rename, move, share, history and delete (in the recycle bin:
 * recover and delete, see DocRecyMoreView).
 */
public class DocMoreView extends BottomPopupView implements View.OnClickListener {
    private TextView tvDocName;
    /**
     * Kept so a name set before initPopupContent still reaches the title.
     */
    private String docName;
    private OnDocMoreListener onDocMoreListener;

    public DocMoreView(@NonNull Context context) {
        super(context);
    }

    public void setOnDocMoreListener(OnDocMoreListener onDocMoreListener) {
        this.onDocMoreListener = onDocMoreListener;
    }

    public void setDocName(String docName) {
        this.docName = docName;
        // tvDocName is null until initPopupContent has run; the stored name covers that case.
        if (tvDocName != null) {
            tvDocName.setText(docName);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.doc_more_view;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        tvDocName = findViewById(R.id.tvDocName);
        tvDocName.setText(docName);
        // Only ids present in the layout get a click listener, so a layout without some of these
        // views does not fail.
        for (int id : new int[]{R.id.tvRename, R.id.tvMove, R.id.tvShare, R.id.tvHistory, R.id.tvRecovery, R.id.tvDelete, R.id.tvCancel}) {
            if (findViewById(id) != null) {
                findViewById(id).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the listener runs, on every click, including cancel and clicks
        // with no listener set.
        dismiss();
        if (onDocMoreListener == null) {
            return;
        }
        // tvCancel matches none of these branches, so it only closes the popup.
        if (v.getId() == R.id.tvRename) {
            onDocMoreListener.onDocRename();
        } else if (v.getId() == R.id.tvMove) {
            onDocMoreListener.onDocMove();
        } else if (v.getId() == R.id.tvShare) {
            onDocMoreListener.onDocShare();
        } else if (v.getId() == R.id.tvHistory) {
            onDocMoreListener.onDocHistory();
        } else if (v.getId() == R.id.tvRecovery) {
            onDocMoreListener.onDocRecovery();
        } else if (v.getId() == R.id.tvDelete) {
            onDocMoreListener.onDocDelete();
        }
    }
}
