package cn.cytara.word.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import cc.norsavio.slidelib.web.JsCallbackReceiver;
import cc.norsavio.slidelib.web.SlideWebViewAbstract;

import cn.cytara.word.Host;
import cn.cytara.word.R;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Plays slide.html's part in the slide editor tests, since Robolectric runs no JavaScript: the
 * WebView reports the page loaded, the page's answers go to the bridge the editor registers, and
 * the messages the editor sends the page (exec(channel, base64)) are read back from the scripts
 * MarkPage.Recorder records.
 */
final class SlidePage {
    static final Pattern EXEC = Pattern.compile("exec\\('(\\w+)','([A-Za-z0-9+/=]*)'\\)");

    private SlidePage() {
    }

    /** The messages sent to the page so far, decoded: {channel, target, data}. */
    static List<JSONObject> sent() {
        return MarkPage.Recorder.scripts.stream().map(EXEC::matcher).filter(Matcher::matches).map(m -> {
            try {
                JSONObject message = new JSONObject(new String(Base64.decode(m.group(2), Base64.NO_WRAP), StandardCharsets.UTF_8));
                return message.put("channel", m.group(1));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).collect(Collectors.toList());
    }

    /** The last message of this target whose data has these fields' values (as JSON text); fails when none was sent. */
    static JSONObject last(String target, String... fields) {
        List<JSONObject> found = sent().stream().filter(m -> m.optString("target").equals(target) && has(m.optJSONObject("data"), fields))
                .collect(Collectors.toList());
        assertTrue("not sent: " + target + " " + String.join(",", fields) + " in " + sent(), !found.isEmpty());
        return found.get(found.size() - 1);
    }

    static boolean has(JSONObject data, String... fields) {
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (data == null || !fields[i + 1].equals(data.opt(fields[i]) == null ? null : data.opt(fields[i]).toString())) {
                return false;
            }
        }
        return true;
    }

    /** The page answers through the bridge: {target: channel, data: {target, data}}. */
    static void answer(String channel, String target, Object data) throws Exception {
        JsCallbackReceiver.getInstance().onMessage(new JSONObject().put("target", channel)
                .put("data", new JSONObject().put("target", target).put("data", data)).toString());
    }

    /** Once the editor has handed the page this font (downloads take real time), the page lists the fonts it was given. */
    static void listFonts(Host host, String family) throws Exception {
        for (int i = 0; i < 50 && sent().stream().noneMatch(m -> m.optString("target").equals("fonts") && m.toString().contains(family)); i++) {
            host.run(200);
        }
        for (JSONObject m : sent()) {
            if (m.getString("target").equals("fonts")) {
                answer("font", "fonts", m.getJSONArray("data"));
            }
        }
        host.run(300);
    }

    /** The page loads, takes the data the editor hands it, reports the editor complete and asks for the editor's panels. */
    static void ready(Host host, PresentationEditorActivity edit) throws Exception {
        WebView web = edit.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, SlideWebViewAbstract.SLIDE_PAGE_URL);
        host.run(1500);
        last("handle", "action", "loaded");
        answer("all", "mode", new JSONObject().put("action", "complete").put("type", "editor"));
        answer("all", "mode", new JSONObject().put("action", "switch").put("type", "editor"));
        host.run(500);
        assertTrue(sent().stream().anyMatch(m -> m.optString("target").equals("mode") && m.optString("data").equals("editor")));
        answer("all", "mode", new JSONObject().put("action", "complete").put("type", "editor"));
        host.run(300);
    }

    /** Main screen → create button → presentation → a blank presentation, opened and ready in the editor. */
    static PresentationEditorActivity newPresentation(Host host) throws Exception {
        MarkPage.Recorder.scripts.clear();
        host.front().findViewById(R.id.fabCreate).performClick();
        ((MainActivity) host.front()).createDocsView.findViewById(R.id.llCreatePptx).performClick();
        host.run(1500);
        host.front().findViewById(R.id.rlNewDoc).performClick();
        host.run(2000);
        PresentationEditorActivity edit = (PresentationEditorActivity) host.front();
        ready(host, edit);
        return edit;
    }

    /** The title bar's save: the editor asks the page for its document, which answers with this one. */
    static void save(Host host, String json) throws Exception {
        answer("all", "handle", "save");
        host.run(500);
        last("handle", "action", "save", "type", "json");
        answer("all", "json", json);
        host.run(3000);
    }
}
