package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/rename.
 */
public class ChapterRenameBean extends DataBean<ChapterBean> {
}
