package org.privevio.lib.listener;

import android.view.View;

/**
 * Taps on a list row; position is the row's adapter position.
 */
public interface OnRecyclerViewItemClickListener {
    void OnItemClick(View view, int position);

    void OnItemLongClick(View view, int position);
}
