/*
 * Groups four LlmBean settings named language, outline, subject and text. Each is read-only and
 * null until filled.
 */
package cc.norsavio.lib.bean;

public class LlmConfBean {

    private LlmBean language;
    private LlmBean outline;
    private LlmBean subject;
    private LlmBean text;

    public LlmBean getLanguage() {
        return language;
    }

    public LlmBean getOutline() {
        return outline;
    }

    public LlmBean getSubject() {
        return subject;
    }

    public LlmBean getText() {
        return text;
    }
}
