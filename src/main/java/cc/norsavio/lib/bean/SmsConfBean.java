/*
 * Read-only holder of two strings, platform and sign, and an int template; no field has a setter.
 */
package cc.norsavio.lib.bean;

public class SmsConfBean {

    private String platform;
    private String sign;
    private int template;

    public String getPlatform() {
        return platform;
    }

    public String getSign() {
        return sign;
    }

    public int getTemplate() {
        return template;
    }
}
