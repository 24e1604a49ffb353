package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/details.
 */
public class EditChapterBean extends DataBean<ChapterBean> {
}
