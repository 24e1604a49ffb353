package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the LLM forwarding service (a large language model behind a forwarding host; no
 * served package provides one) and of the backend's usage record endpoint (api/v1/user/record).
 *
 * <p>The forwarding path "llm/forwarding/{platform}{uri}" speaks the chat-completions format: a
 * request {model, messages, stream} with the headers LLM-TimeStamp and LLM-State (checked by the
 * stand-in os-lib's rule, NativeRule.forwardState) is answered as one completion
 * {choices[{message{content}}], usage{total_tokens}}, or with "stream": true as server-sent events
 * ("data: {choices[{delta{content}}]}" chunks, a usage chunk, then "data: [DONE]"). A wrong state
 * is answered 401, or in a stream with the error event {"err": true}.
 *
 * <p>This "model" is a plain rule, not a language model. It works from the first user message
 * (later ones add instructions): the text in “quotes”, else the text after its last blank line,
 * else the whole message. Asked for "major.subject" (the LLM-Prompt header) it answers
 * {"subject"} with the text's first line or sentence (a leading 【theme】 when there is one), and remembers the
 * text under that subject. Any other prompt gets a Markdown outline: "# " and the subject the
 * message names (or the text's first line or sentence), then for each part of the remembered text (or of the
 * text: sentences, lines, or words split by spaces and punctuation; at least three, taken again in
 * turn when fewer) a "## " heading and a "- **short**:part" point with the part's words. Token
 * usage counts the characters of the messages and of the answer.
 */
public class LlmRoutes {
    public static final String PREFIX = "llm/forwarding/";

    final StandInServer s;
    /** Texts the model took subjects from, by subject. */
    public final Map<String, String> subjects = new ConcurrentHashMap<>();
    /** Prompt names (LLM-Prompt) of the requests the model answered, in order. */
    public final List<String> prompts = Collections.synchronizedList(new ArrayList<>());
    /** Bodies of the requests the model answered, in order. */
    public final List<JsonObject> bodies = Collections.synchronizedList(new ArrayList<>());
    /** Sum of the total_tokens of every answer. */
    public final AtomicLong tokens = new AtomicLong();

    static final Map<StandInServer, LlmRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    public static LlmRoutes register(StandInServer s) {
        LlmRoutes routes = new LlmRoutes(s);
        BY_SERVER.put(s, routes);
        return routes;
    }

    /** The LLM routes a server registered. */
    public static LlmRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    LlmRoutes(StandInServer s) {
        this.s = s;
        s.prefixRoutes.put(PREFIX, this::complete);
        s.routes.put("api/v1/user/record", this::record);
    }

    Object complete(StandInServer.Request request) {
        JsonObject body;
        try {
            body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new StandInServer.Raw(400, "application/json", "{\"err\":true,\"msg\":\"bad request\"}".getBytes());
        }
        boolean stream = body.has("stream") && body.get("stream").getAsBoolean();
        String timestamp = request.headers.get("llm-timestamp");
        boolean valid = timestamp != null && NativeRule.forwardState(timestamp).equals(request.headers.get("llm-state"));
        if (!valid) {
            return stream ? events(List.of("{\"err\":true,\"msg\":\"state invalid\"}"))
                    : new StandInServer.Raw(401, "application/json", "{\"err\":true,\"msg\":\"state invalid\"}".getBytes());
        }
        String prompt = request.headers.getOrDefault("llm-prompt", "");
        prompts.add(prompt);
        bodies.add(body);
        String asked = firstUserMessage(body);
        String answer = "major.subject".equals(prompt) ? subjectAnswer(asked) : outline(asked);
        JsonObject usage = new JsonObject();
        long used = promptLength(body) + answer.length();
        tokens.addAndGet(used);
        usage.addProperty("total_tokens", used);
        String id = "chatcmpl-" + UUID.randomUUID().toString().replace("-", "");
        if (!stream) {
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", answer);
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("message", message);
            choice.addProperty("finish_reason", "stop");
            JsonObject completion = chunk(id, body, "chat.completion", choice);
            completion.add("usage", usage);
            return completion;
        }
        List<String> events = new ArrayList<>();
        for (int i = 0; i < answer.length(); i += 8) {
            JsonObject delta = new JsonObject();
            delta.addProperty("content", answer.substring(i, Math.min(answer.length(), i + 8)));
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("delta", delta);
            JsonObject c = chunk(id, body, "chat.completion.chunk", choice);
            c.add("usage", null);
            events.add(c.toString());
        }
        JsonObject last = chunk(id, body, "chat.completion.chunk", null);
        last.add("usage", usage);
        events.add(last.toString());
        events.add("[DONE]");
        return events(events);
    }

    static JsonObject chunk(String id, JsonObject body, String object, JsonObject choice) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("object", object);
        c.addProperty("created", System.currentTimeMillis() / 1000);
        c.add("model", body.get("model"));
        JsonArray choices = new JsonArray();
        if (choice != null) {
            choices.add(choice);
        }
        c.add("choices", choices);
        return c;
    }

    static StandInServer.Raw events(List<String> data) {
        StringBuilder b = new StringBuilder();
        for (String d : data) {
            b.append("data: ").append(d).append("\n\n");
        }
        return new StandInServer.Raw(200, "text/event-stream; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String firstUserMessage(JsonObject body) {
        if (body.has("messages") && body.get("messages").isJsonArray()) {
            for (JsonElement m : body.getAsJsonArray("messages")) {
                JsonObject message = m.getAsJsonObject();
                if (message.has("role") && "user".equals(message.get("role").getAsString()) && message.has("content")) {
                    return message.get("content").getAsString();
                }
            }
        }
        return "";
    }

    static long promptLength(JsonObject body) {
        long length = 0;
        if (body.has("messages") && body.get("messages").isJsonArray()) {
            for (JsonElement m : body.getAsJsonArray("messages")) {
                JsonObject message = m.getAsJsonObject();
                length += message.has("content") ? message.get("content").getAsString().length() : 0;
            }
        }
        return length;
    }

    /** The text a message gives the model to work from. */
    static String material(String asked) {
        int open = asked.indexOf('“');
        int close = asked.lastIndexOf('”');
        if (open >= 0 && close > open) {
            return asked.substring(open + 1, close).trim();
        }
        int blank = asked.lastIndexOf("\n\n");
        return (blank >= 0 ? asked.substring(blank + 2) : asked).trim();
    }

    /** The text's first sentence or line, without Markdown marks, at most 30 characters. */
    static String firstLine(String text) {
        String line = plain(text.trim().split(SENTENCES, 2)[0]);
        return line.length() > 30 ? line.substring(0, 30) : line;
    }

    static final String SENTENCES = "[。！？!?.\\n]+";

    /** A line without the Markdown marks it starts with (headings, list items, quotes). */
    static String plain(String line) {
        return line.replaceFirst("^[#*>\\-\\s]+", "").trim();
    }

    String subjectAnswer(String asked) {
        String text = material(asked);
        String subject = text.startsWith("【") && text.indexOf('】') > 1 ? text.substring(1, text.indexOf('】')) : firstLine(text);
        JsonObject answer = new JsonObject();
        answer.addProperty("subject", subject);
        if (!subject.isEmpty()) {
            subjects.put(subject, text);
        }
        return answer.toString();
    }

    /** Sentences or lines of a text, else its words. */
    static List<String> parts(String text) {
        List<String> parts = new ArrayList<>();
        for (String split : new String[]{SENTENCES, "[\\s，、,;；：:。！？!?.]+"}) {
            parts.clear();
            for (String p : text.split(split)) {
                if (!plain(p).isEmpty() && !p.trim().startsWith("【")) {
                    parts.add(plain(p));
                }
            }
            if (parts.size() > 1) {
                break;
            }
        }
        return parts;
    }

    String outline(String asked) {
        String title = null;
        String text = null;
        for (Map.Entry<String, String> e : subjects.entrySet()) {
            if (asked.contains(e.getKey()) && (title == null || e.getKey().length() > title.length())) {
                title = e.getKey();
                text = e.getValue();
            }
        }
        if (title == null) {
            text = material(asked);
            title = firstLine(text);
        }
        List<String> parts = parts(text);
        if (parts.isEmpty()) {
            parts.add(title);
        }
        StringBuilder b = new StringBuilder("# ").append(title).append("\n\n");
        for (int i = 0; i < Math.max(3, parts.size()); i++) {
            String part = parts.get(i % parts.size());
            b.append("## ").append(i + 1).append(". ").append(part.length() > 20 ? part.substring(0, 20) : part).append("\n");
            b.append("- **").append(part.length() > 12 ? part.substring(0, 12) : part).append("**:").append(part).append("\n");
        }
        return b.toString().trim();
    }

    /** The backend's usage record: tokens are added to the user's info.tokenNum. */
    Object record(StandInServer.Request request) {
        JsonObject user = s.userOfToken(request);
        if (user == null) {
            return StandInServer.envelope(DocRoutes.EXPIRED, "登录已过期", null);
        }
        String type = request.params.getOrDefault("recordType", "");
        if (type.isEmpty()) {
            return StandInServer.envelope(DocRoutes.INVALID, "参数错误", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("recordType", type);
        if ("tokens".equalsIgnoreCase(type)) {
            long tokens;
            try {
                tokens = Long.parseLong(request.params.getOrDefault("tokenNum", "0"));
            } catch (NumberFormatException e) {
                return StandInServer.envelope(DocRoutes.INVALID, "参数错误", null);
            }
            JsonObject info = user.getAsJsonObject("info");
            info.addProperty("tokenNum", info.get("tokenNum").getAsLong() + tokens);
            data.addProperty("tokenNum", info.get("tokenNum").getAsLong());
        }
        return StandInServer.envelope(0, "ok", data);
    }
}
