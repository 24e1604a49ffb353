/*
 * Holds one read-only string setting, null until filled.
 */
package cc.norsavio.lib.bean;

public class AiConfBean {

    private String aipptGenerateImgUrl;

    public String getAipptGenerateImgUrl() {
        return aipptGenerateImgUrl;
    }
}
