/*
 * Callback receiving a chosen colour, passed as a String rather than an int.
 */
package org.privevio.lib.listener;

public interface OnDoodleColorLisener {
    void onSelectColor(String color);
}
