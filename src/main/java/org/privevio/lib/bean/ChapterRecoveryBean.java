package org.privevio.lib.bean;


/**
 * Answer of v1/chapter/auth/recovery.
 */
public class ChapterRecoveryBean extends DataBean<ChapterBean> {
}
