package com.telririx.doclib.config;

import org.privevio.lib.base.BaseApplication;

/**
 * Folders of the old version's files under the app's files folder (BaseApplication.AppPath).
 */
public class Config {
    /** Pictures and videos picked for the customer-service page. */
    public static final String customerPath = BaseApplication.AppPath + "/customer/";
    /** Downloaded template files. */
    public static final String docTempPath = BaseApplication.AppPath + "/assets/temp/";
    /** Downloaded editor scripts. */
    public static final String jsPath = BaseApplication.AppPath + "/assets/js/";
    /** Pictures of imported notes. */
    public static final String picCompressPath = BaseApplication.AppPath + "/picture/compress/";
}
