package cn.cytara.word.listener;

/**
 * Taps on the UserAgreeView texts.
 */
public interface OnUserAgreeListener {

    void onProtocol();

    void onPrivacy();

    void onAgree();

    void onAgreeNo();
}
