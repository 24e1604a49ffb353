package org.privevio.lib.bean;

import java.util.List;

/**
 * Answer of v1/label/lists.
 */
public class LabelListsBean extends DataBean<List<LabelBean>> {
}
