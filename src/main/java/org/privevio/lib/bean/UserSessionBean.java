package org.privevio.lib.bean;


/**
 * Answer of v1/user/session.
 */
public class UserSessionBean extends DataBean<UserBean> {
}
