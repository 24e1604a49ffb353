package org.privevio.lib.bean;


/**
 * Answer of v1/user/{project}/login.
 */
public class UserLoginBean extends DataBean<UserBean> {
}
