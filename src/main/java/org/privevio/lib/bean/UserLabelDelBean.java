package org.privevio.lib.bean;


/**
 * Answer of v1/label/user/del.
 */
public class UserLabelDelBean extends DataBean<UserLabelBean> {
}
