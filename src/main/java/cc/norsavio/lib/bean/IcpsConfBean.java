/*
 * Carries one read-only string setting; it reads null until filled.
 */
package cc.norsavio.lib.bean;

public class IcpsConfBean {

    private String baokun;

    public String getBaokun() {
        return baokun;
    }
}
