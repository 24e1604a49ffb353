package org.privevio.lib.bean;

import java.util.List;

/**
 * Answer of v1/vip/lists.
 */
public class VipListsBean extends DataBean<List<VipBean>> {
}
