package com.telririx.doclib.listener;

import android.view.View;

/**
 * Taps on a list row, with the row's position.
 */
public interface OnRecyclerViewItemClickListener {
    void OnItemClick(View view, int pos);

    void OnItemLongClick(View view, int pos);
}
