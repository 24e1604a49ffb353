package org.privevio.lib.bean;


/**
 * Answer of v1/contents/add: the new folder.
 */
public class AddContentsBean extends DataBean<ContentsBean> {
}
