/*
 * Holds read-only settings: string addresses, an app id, a project string, an int maxPage, a long
 * parentid and two string lists. No setters exist, so values stay at their defaults, null or 0,
 * until filled by reflection-based code.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class KdocConfBean {

    private List<String> adopts;
    private String aipptUri;
    private String appid;
    private String authorizeUrl;
    private String backUri;
    private String baseUrl;
    private List<String> intercepts;
    private String linkUri;
    private String loginUri;
    /**
     * maxPage reads 0 when absent; no range is checked here.
     */
    private int maxPage;
    private String meetingUri;
    private long parentid;
    private String project;
    private String redirectUri;
    private String reportUri;
    private String testingLoginUrl;
    private String wxLoginUri;

    /**
     * getAdopts and getIntercepts return the stored lists directly, so either may be null, and
     * changes made through them affect this bean.
     */
    public List<String> getAdopts() {
        return adopts;
    }

    public String getAipptUri() {
        return aipptUri;
    }

    public String getAppid() {
        return appid;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public String getBackUri() {
        return backUri;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<String> getIntercepts() {
        return intercepts;
    }

    public String getLinkUri() {
        return linkUri;
    }

    public String getLoginUri() {
        return loginUri;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public String getMeetingUri() {
        return meetingUri;
    }

    public long getParentid() {
        return parentid;
    }

    public String getProject() {
        return project;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getReportUri() {
        return reportUri;
    }

    public String getTestingLoginUrl() {
        return testingLoginUrl;
    }

    public String getWxLoginUri() {
        return wxLoginUri;
    }
}
