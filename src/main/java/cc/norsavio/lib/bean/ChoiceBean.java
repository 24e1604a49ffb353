/*
 * Holds one LlmMessageBean, the element type of ExtractTextBean's choices list.
 */
package cc.norsavio.lib.bean;

public class ChoiceBean {

    private LlmMessageBean message;

    public LlmMessageBean getMessage() {
        return message;
    }
}
