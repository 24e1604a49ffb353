/*
 * Write-only request body for an image moderation check. Categories, an event type and the image
 * url are set through setters, and it has no getters.
 */
package cc.norsavio.obslib.bean;

public class ModerationImageBean {

    private String categories;
    private String event_type;
    private String url;

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
