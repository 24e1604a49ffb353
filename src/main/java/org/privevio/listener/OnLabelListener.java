package org.privevio.listener;

/**
 * The label view's done button, with the chosen label ids joined by commas.
 */
public interface OnLabelListener {
    void onCompleteLabel(String ids);
}
