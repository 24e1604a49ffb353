package org.privevio.lib.bean;

import java.util.List;

/**
 * Answer of v1/contents/me/lists.
 */
public class ContentsListsBean extends DataBean<List<ContentsBean>> {
}
