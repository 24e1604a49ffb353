/*
 * Holds a merchant string and two int codes, payType and payWap. Both ints read 0 when never set,
 * which cannot be told apart from an explicit 0.
 */
package cc.norsavio.lib.bean;

public class WxMerchantBean {

    private String merchant;
    private int payType;
    private int payWap;

    public String getMerchant() {
        return merchant;
    }

    public int getPayType() {
        return payType;
    }

    public int getPayWap() {
        return payWap;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayWap(int payWap) {
        this.payWap = payWap;
    }
}
