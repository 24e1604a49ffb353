package org.privevio.listener;

/**
 * The pay view's two ways to pay.
 */
public interface OnPyListener {
    void onPyAli();

    void onPyWx();
}
