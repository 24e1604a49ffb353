package cn.cytara.word.view;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.cytara.word.R;

/**
 * The "more" menu of a document in the recycle bin: recover it, or delete it for good.
 */
public class DocRecyMoreView extends DocMoreView {

    public DocRecyMoreView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.doc_recy_more_view;
    }
}
