package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/move.
 */
public class ChapterMoveBean extends DataBean<ChapterBean> {
}
