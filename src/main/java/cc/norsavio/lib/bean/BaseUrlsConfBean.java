/*
 * Carries one string setting, read through its getter; no setter is provided.
 */
package cc.norsavio.lib.bean;

public class BaseUrlsConfBean {

    private String baokun;

    public String getBaokun() {
        return baokun;
    }
}
