package cn.cytara.word.listener;

import android.view.View;

/**
 * Taps on a document row's "more" button, and on a banner item above the list.
 */
public interface OnMoreListener {
    void onClickMore(View view, int pos);

    void onBannerItem(int index);
}
