/*
 * Callbacks from AvatarSelectView for its camera or picture-picker choice.
 */
package org.privevio.listener;

public interface OnAvatarListener {
    void onCamera();
    void onSelectPic();
}
