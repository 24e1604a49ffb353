/*
 * Defines short suffix strings, one per VIP-gated feature: recycle bin, history versions, sharing,
 * export and OCR.
 */
package org.privevio.lib.utils;

/**
 * vip权限控制
 */

public class VipUtils {


    public final static String DUSTBIN = "_D"; //回收站
    public final static String HISTORY = "_H";  //历史版本
    public final static String SHARE = "_S";  //分享
    public final static String EXPORT = "_E";  //是否支持导出
    public final static String OCR = "_O";


}
