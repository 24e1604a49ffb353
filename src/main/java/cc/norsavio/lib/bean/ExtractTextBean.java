/*
 * Holds a list of ChoiceBean entries, each wrapping one LlmMessageBean. A nested usage object
 * reports total_tokens as a long.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class ExtractTextBean {

    private List<ChoiceBean> choices;
    private UsageBean usage;

    public List<ChoiceBean> getChoices() {
        return choices;
    }

    public UsageBean getUsage() {
        return usage;
    }

    public static class UsageBean {

        private long total_tokens;

        public long getTotal_tokens() {
            return total_tokens;
        }
    }
}
