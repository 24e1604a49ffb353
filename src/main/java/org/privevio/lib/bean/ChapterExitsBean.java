package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/exits.
 */
public class ChapterExitsBean extends DataBean<ChapterBean> {
}
