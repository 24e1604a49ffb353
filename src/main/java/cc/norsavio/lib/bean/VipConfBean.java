/*
 * Read-only holder of a longVip flag and a vipInterImgUrl string.
 */
package cc.norsavio.lib.bean;

public class VipConfBean {

    private boolean longVip;
    private String vipInterImgUrl;

    public boolean isLongVip() {
        return longVip;
    }

    public String getVipInterImgUrl() {
        return vipInterImgUrl;
    }
}
