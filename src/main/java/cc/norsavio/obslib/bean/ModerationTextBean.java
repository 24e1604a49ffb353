/*
 * Write-only request body for a text check: an event type plus a nested data object that carries
 * the text.
 */
package cc.norsavio.obslib.bean;

public class ModerationTextBean {

    private DataBean data;
    private String event_type;

    /**
     * Returns a new DataBean without attaching it, so the caller must fill it with setText and
     * then pass it to setData.
     */
    public DataBean initData() {
        return new DataBean();
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public static class DataBean {

        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }
}
