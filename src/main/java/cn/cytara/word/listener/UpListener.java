package cn.cytara.word.listener;

/**
 * A tap on the upgrade button of the upgrade dialog.
 */
public interface UpListener {
    void Up();
}
