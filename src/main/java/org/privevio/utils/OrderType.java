package org.privevio.utils;

/**
 * The order of a note list, as the server takes it.
 */
public class OrderType {
    public static final String UPDATETIME = "updateTime";
    public static final String CREATETIME = "createTime";
}
