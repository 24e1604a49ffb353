package org.privevio.lib.bean;


/**
 * Answer of v1/contents/save.
 */
public class SaveContentsBean extends DataBean<ContentsBean> {
}
