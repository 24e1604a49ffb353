/*
 * Mutable description holding a list of LlmMessageBean messages, model, platform and uri strings,
 * a prompt string and a long promptTokens count. Every field has a getter and a setter, and
 * LlmConfBean holds four of these. setMessages stores the given list reference, so later changes
 * to that list show through getMessages.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class LlmBean {

    private List<LlmMessageBean> messages;
    private String model;
    private String platform;
    private String prompt;
    private long promptTokens;
    private String uri;

    public List<LlmMessageBean> getMessages() {
        return messages;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPrompt() {
        return prompt;
    }

    public long getPromptTokens() {
        return promptTokens;
    }

    public String getUri() {
        return uri;
    }

    public void setMessages(List<LlmMessageBean> messages) {
        this.messages = messages;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setPromptTokens(long promptTokens) {
        this.promptTokens = promptTokens;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
