package org.privevio.lib.bean;


/**
 * Answer of v1/user/start.
 */
public class UserStartBean extends DataBean<UserBean> {
}
