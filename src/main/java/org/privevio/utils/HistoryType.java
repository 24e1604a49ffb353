/*
 * Distinct int codes 1 to 3 labelled LISTS, EDITOR and SEE.
 */
package org.privevio.utils;

public class HistoryType {
    public static final int LISTS = 0x0001;
    public static final int EDITOR = 0x0002;
    public static final int SEE = 0x0003;
}
