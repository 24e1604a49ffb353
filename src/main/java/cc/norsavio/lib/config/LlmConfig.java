/*
 * Builds four LLM request configurations as LlmBean objects during class loading and keeps each
 * only as a Gson JSON string. Three of them carry a model, prompt name, platform and URI plus a
 * system and a user message. The language one holds only a token count and one user message.
 * Message contents hold {$name} placeholders, and keySubject, keyText and keyLanguage match three
 * of those names.
 */
package cc.norsavio.lib.config;

import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.LlmMessageBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LlmConfig {
    public static final String keyOutline = "outline";
    public static final String keySubject = "subject";
    public static final String keyText = "text";
    public static final String keyLanguage = "language";


    /**
     * These are blank finals, so Java requires the static block to assign each one exactly once;
     * dropping an assignment there fails compilation.
     */
    public static final String outlinePromptJson;
    public static final String extractPromptJson;
    public static final String analyzePromptJson;
    public static final String languagePromptJson;

    static {
        LlmBean outlineConfig = new LlmBean();
        outlineConfig.setModel("doubao-1-5-pro-32k-250115");
        outlineConfig.setPrompt("slide.outline");
        outlineConfig.setPlatform("volcengine");
        outlineConfig.setUri("/api/v3/chat/completions");
        outlineConfig.setPromptTokens(320L);

        List<LlmMessageBean> outlineMessages = new ArrayList<>();

        LlmMessageBean outlineSystem = new LlmMessageBean();
        outlineSystem.setRole("system");
        // {$major} has no matching key constant in this class, unlike {$subject}, {$text} and
        // {$language}.
        outlineSystem.setContent("你是一位{$major}，擅长撰写文本内容");
        outlineMessages.add(outlineSystem);

        LlmMessageBean outlineUser = new LlmMessageBean();
        outlineUser.setRole("user");
        outlineUser.setContent("请帮我写一篇关于{$subject}，内容中不能含具体联系人以及联系方式！");
        outlineMessages.add(outlineUser);

        outlineConfig.setMessages(outlineMessages);

        // 使用 Gson 序列化
        Gson gson = new Gson();
        // toJson captures the bean at this point, so the string holds exactly the fields set
        // above; setting more fields afterwards would not change outlinePromptJson.
        outlinePromptJson = gson.toJson(outlineConfig);

        LlmBean extractConfig = new LlmBean();
        extractConfig.setModel("doubao-1-5-pro-32k-250115");
        extractConfig.setPlatform("volcengine");
        extractConfig.setPrompt("slide.outline");
        extractConfig.setUri("/api/v3/chat/completions");
        extractConfig.setPromptTokens(300L);

        List<LlmMessageBean> extractMessages = new ArrayList<>();

        LlmMessageBean extractSystem = new LlmMessageBean();
        extractSystem.setRole("system");
        extractSystem.setContent("你是一位文字从业者，擅长提炼文本内容");
        extractMessages.add(extractSystem);

        LlmMessageBean extractUser = new LlmMessageBean();
        extractUser.setRole("user");
        extractUser.setContent("请帮我提炼以下内容：\n\n{$text}");
        extractMessages.add(extractUser);

        extractConfig.setMessages(extractMessages);

        extractPromptJson = gson.toJson(extractConfig);


        // Unlike the outline and extract configs, this one never calls setPromptTokens, so that
        // field keeps whatever default LlmBean gives it.
        LlmBean analyzeConfig = new LlmBean();
        analyzeConfig.setModel("doubao-1-5-lite-32k-250115");
        analyzeConfig.setPrompt("major.subject");
        analyzeConfig.setPlatform("volcengine");
        analyzeConfig.setUri("/api/v3/chat/completions");

        List<LlmMessageBean> analyzeMessages = new ArrayList<>();

        LlmMessageBean analyzeSystem = new LlmMessageBean();
        analyzeSystem.setRole("system");
        analyzeSystem.setContent("你是一位文字提炼师，擅长从文字里提取有效信息");
        analyzeMessages.add(analyzeSystem);

        LlmMessageBean analyzeUser = new LlmMessageBean();
        analyzeUser.setRole("user");
        analyzeUser.setContent("请分析以下文本：\n“{$text}”");
        analyzeMessages.add(analyzeUser);

        analyzeConfig.setMessages(analyzeMessages);

        analyzePromptJson = gson.toJson(analyzeConfig);

        // Only a token count and messages are set, while model, prompt, platform and uri stay
        // unset. Under Gson's default settings, any field still null is left out of the JSON.
        LlmBean languageConfig = new LlmBean();
        languageConfig.setPromptTokens(10L);


        List<LlmMessageBean> languageMessages = new ArrayList<>();

        LlmMessageBean languageUser = new LlmMessageBean();
        languageUser.setRole("user");
        languageUser.setContent("以{$language}语言输出！");
        languageMessages.add(languageUser);

        languageConfig.setMessages(languageMessages);

        languagePromptJson = gson.toJson(languageConfig);
    }
}
