/*
 * Holds the text of one share: a title and description, a webpage link with its image, and a mini
 * program path with its own image. It has a getter and a setter for each of the six fields and
 * does no checks or copying, so any field is null until it is set.
 */
package cc.norsavio.sharelib.bean;

public class ShareDataBean {

    private String description;
    private String imageUrl;
    private String miniProgramImageUrl;
    private String miniProgramPath;
    private String title;
    private String webpageUrl;

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMiniProgramImageUrl() {
        return miniProgramImageUrl;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public String getTitle() {
        return title;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMiniProgramImageUrl(String miniProgramImageUrl) {
        this.miniProgramImageUrl = miniProgramImageUrl;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
