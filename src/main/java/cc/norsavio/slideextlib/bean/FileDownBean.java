/*
 * Holds four strings describing a file to download (a base path, a file name, a type and a URL)
 * through getters and setters that store and return each value unchanged.
 */
package cc.norsavio.slideextlib.bean;

public class FileDownBean {

    /**
     * Each field stays null until its setter runs, so callers reading a getter early get null.
     */
    private String basePath;
    private String fileName;
    private String type;
    private String url;

    public String getBasePath() {
        return basePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
