package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/save.
 */
public class ChapterSaveBean extends DataBean<ChapterBean> {
}
