/*
 * One message with content and role strings; content can be read and written, role only written.
 */
package cc.norsavio.lib.bean;

public class LlmMessageBean {

    private String content;
    private String role;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
