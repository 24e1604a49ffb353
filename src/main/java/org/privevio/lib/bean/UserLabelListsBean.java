package org.privevio.lib.bean;

import java.util.List;

/**
 * Answer of v1/label/user/lists and save.
 */
public class UserLabelListsBean extends DataBean<List<UserLabelBean>> {
}
