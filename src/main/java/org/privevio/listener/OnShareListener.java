/*
 * A single callback that receives the int position of the chosen share entry.
 */
package org.privevio.listener;

public interface OnShareListener {
    void onShare(int pos);
}
