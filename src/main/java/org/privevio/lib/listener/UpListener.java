package org.privevio.lib.listener;

/**
 * The upgrade dialog's button.
 */
public interface UpListener {
    void Up();
}
