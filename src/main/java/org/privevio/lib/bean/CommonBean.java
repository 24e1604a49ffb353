package org.privevio.lib.bean;


/**
 * An answer whose data the callers do not read.
 */
public class CommonBean extends DataBean<Object> {
}
