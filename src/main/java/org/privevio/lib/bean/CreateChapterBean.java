package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/create: the server id of the local note.
 */
public class CreateChapterBean extends DataBean<ChapterBean> {
}
