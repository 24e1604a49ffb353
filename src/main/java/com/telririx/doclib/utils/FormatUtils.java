package com.telririx.doclib.utils;

import java.text.SimpleDateFormat;

public class FormatUtils {
    /** Date and time of a list row, e.g. "2024-03-05 14:07". */
    public static final SimpleDateFormat xdateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
