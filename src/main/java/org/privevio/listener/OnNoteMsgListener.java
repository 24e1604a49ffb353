/*
 * A single no-argument callback that implementers react to via onMsg.
 */
package org.privevio.listener;

public interface OnNoteMsgListener {
    void onMsg();
}
