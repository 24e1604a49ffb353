package cn.cytara.word.listener;

/**
 * The actions of a document's "more" menu.
 */
public interface OnDocMoreListener {
    void onDocMove();

    void onDocShare();

    void onDocRename();

    void onDocHistory();

    void onDocDelete();

    void onDocRecovery();
}
