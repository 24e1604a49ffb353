package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/browse/details.
 */
public class ChapterDetailsBean extends DataBean<ChapterBean> {
}
