package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/recycle.
 */
public class ChapterDelBean extends DataBean<ChapterBean> {
}
