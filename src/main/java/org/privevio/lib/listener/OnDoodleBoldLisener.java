/*
 * Callback receiving a bold selection as a start and end position pair.
 */
package org.privevio.lib.listener;

public interface OnDoodleBoldLisener {
    void onSelectBold(int start, int end);
}
