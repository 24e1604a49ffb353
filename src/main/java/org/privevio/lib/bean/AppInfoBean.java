package org.privevio.lib.bean;


/**
 * Answer of v1/app/info: the app settings.
 */
public class AppInfoBean extends DataBean<AppBean> {
}
