package org.privevio.lib.listener;

/**
 * The privacy notice dialog: its two agreement links and its two buttons.
 */
public interface OnNoticeListener {
    void onAgree();

    void onPolicies();

    void onAgreeNo();

    void onAgrreYes();
}
