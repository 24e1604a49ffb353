/*
 * Callback for a tap or long press on a list item, giving the item's view and its position.
 */
package cc.norsavio.viewlib.listener;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
