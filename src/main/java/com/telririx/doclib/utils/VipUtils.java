/*
 * Groups fixed integer codes for VIP plan durations and short string keys for feature names.
 */
package com.telririx.doclib.utils;

public class VipUtils {
    /**
     * DAYTYPE shares the value 1 with MONTHCOMMON, so a code from one set can't be told apart from
     * the other by value alone.
     */
    public static final int DAYTYPE = 1;
    public static final int MONTHTYPE = 0;
    public static final int MONTHCOMMON = 1;
    public static final int THREEMONTHCOMMON = 2;
    public static final int HALFYEARCOMMON = 3;
    public static final int YEARCOMMON = 6;
    /**
     * Each S-prefixed code is its plain counterpart plus 10: 1→11, 2→12, 3→13, 6→16.
     */
    public static final int SMONTHCOMMON = 11;
    public static final int STHREEMONTHCOMMON = 12;
    public static final int SHALFYEARCOMMON = 13;
    public static final int SYEARCOMMON = 16;

    public static final String OCR = "OCR";
    public static final String IMPORT = "I";
    public static final String HISTORY = "H";
    public static final String TIPS = "T";
    public static final String TEMP = "TP";
    public static final String SHARE = "S";
}
