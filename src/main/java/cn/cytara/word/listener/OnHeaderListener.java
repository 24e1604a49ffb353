package cn.cytara.word.listener;

/**
 * Taps on the old home's header: the avatar, and the icon on the right.
 */
public interface OnHeaderListener {
    void onHeaderAvatar();

    void onHeaderRight();
}
