package cn.cytara.word.listener;

/**
 * A tap on the delete button of a search-history row.
 */
public interface OnSearchClearListener {
    void onClear(int position);
}
