package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/see.
 */
public class ChapterSeeBean extends DataBean<ChapterBean> {
}
