package org.privevio.listener;

/**
 * A theme picked in the theme list, by its position.
 */
public interface OnSetThemeListener {
    void onSetTheme(int position);
}
