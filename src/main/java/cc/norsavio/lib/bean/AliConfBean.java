/*
 * Holds one merchant string with a getter but no setter, so it is null unless filled by
 * reflection-based code.
 */
package cc.norsavio.lib.bean;

public class AliConfBean {

    private String merchant;

    public String getMerchant() {
        return merchant;
    }
}
