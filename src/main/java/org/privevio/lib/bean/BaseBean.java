/*
 * Serializable holder for a base URL, share settings, a default image URL, a key string and a
 * nested app object with two int values, with plain getters and setters only.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private String baseUrl;
    private AppBean app;
    private int shareNum;
    private String shareBaseUrl;
    private String defalutImgUrl;//如果图片加载失败,显示这张默认图片
    private String asKey;

    public AppBean getApp() {
        return app;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public String getShareBaseUrl() {
        return shareBaseUrl;
    }

    public void setShareBaseUrl(String shareBaseUrl) {
        this.shareBaseUrl = shareBaseUrl;
    }

    public String getDefalutImgUrl() {
        return defalutImgUrl;
    }

    public void setDefalutImgUrl(String defalutImgUrl) {
        this.defalutImgUrl = defalutImgUrl;
    }

    public String getAsKey() {
        return asKey;
    }

    public void setAsKey(String asKey) {
        this.asKey = asKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * This nested AppBean shadows org.privevio.lib.bean.AppBean inside BaseBean, so getApp and
     * setApp use this inner type. It is not static, so each instance holds a reference to an
     * enclosing BaseBean, and serializing it also serializes that BaseBean.
     */
    public class AppBean implements Serializable{
        private int qqjq;
        private int hwjq;

        public int getHwjq() {
            return hwjq;
        }

        public void setHwjq(int hwjq) {
            this.hwjq = hwjq;
        }

        public int getQqjq() {
            return qqjq;
        }

        public void setQqjq(int qqjq) {
            this.qqjq = qqjq;
        }
    }
}
