package org.privevio.lib.listener;

/**
 * The loading view's retry: loads the data again.
 */
public interface WifiListener {
    void Refresh();
}
