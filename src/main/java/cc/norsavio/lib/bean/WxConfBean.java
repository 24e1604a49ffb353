/*
 * Holds a nested WxMerchantBean plus three strings: a base pay URL, an mp app id and an mp id,
 * each stored and returned unchanged.
 */
package cc.norsavio.lib.bean;

public class WxConfBean {

    /**
     * Stays null until setAndroid runs, so reading getMerchant() through it needs a null check on
     * this field first.
     */
    private WxMerchantBean android;
    private String baseWxPayUrl;
    private String mpAppId;
    private String mpId;

    public WxMerchantBean getAndroid() {
        return android;
    }

    public String getBaseWxPayUrl() {
        return baseWxPayUrl;
    }

    public String getMpAppId() {
        return mpAppId;
    }

    public String getMpId() {
        return mpId;
    }

    public void setAndroid(WxMerchantBean android) {
        this.android = android;
    }

    public void setBaseWxPayUrl(String baseWxPayUrl) {
        this.baseWxPayUrl = baseWxPayUrl;
    }

    public void setMpAppId(String mpAppId) {
        this.mpAppId = mpAppId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }
}
