package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/destroy.
 */
public class ChapterDestroyBean extends DataBean<Object> {
}
