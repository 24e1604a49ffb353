package org.privevio.lib.bean;


/**
 * Answer of v1/contents/del.
 */
public class DelContentsBean extends DataBean<Object> {
}
