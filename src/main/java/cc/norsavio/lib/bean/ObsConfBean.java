/*
 * Holds read-only settings: seven base address strings, two image style strings, a categories
 * string and a float confidence. No setters exist, so each value keeps its default, null or 0.0f
 * for confidence, until filled by reflection-based code.
 */
package cc.norsavio.lib.bean;

public class ObsConfBean {

    private String backupsBaseUrl;
    private String baseUrl;
    private String categories;
    /**
     * No range check is applied to confidence here; it reads 0.0 when absent.
     */
    private float confidence;
    private String dataBaseUrl;
    private String historyBaseUrl;
    private String imgBase64BaseUrl;
    private String imgBaseUrl;
    private String ossImgStyle;
    private String serverBaseUrl;
    private String vioImgStyle;

    public String getBackupsBaseUrl() {
        return backupsBaseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCategories() {
        return categories;
    }

    public float getConfidence() {
        return confidence;
    }

    public String getDataBaseUrl() {
        return dataBaseUrl;
    }

    public String getHistoryBaseUrl() {
        return historyBaseUrl;
    }

    public String getImgBase64BaseUrl() {
        return imgBase64BaseUrl;
    }

    public String getImgBaseUrl() {
        return imgBaseUrl;
    }

    public String getOssImgStyle() {
        return ossImgStyle;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public String getVioImgStyle() {
        return vioImgStyle;
    }
}
