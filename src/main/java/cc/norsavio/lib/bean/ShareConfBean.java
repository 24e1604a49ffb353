/*
 * Read-only holder of three strings, shareUrl, templateMpPath and templateUrl; none has a setter,
 * so each stays null unless filled by reflection.
 */
package cc.norsavio.lib.bean;

public class ShareConfBean {

    private String shareUrl;
    private String templateMpPath;
    private String templateUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTemplateMpPath() {
        return templateMpPath;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }
}
