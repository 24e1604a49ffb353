package cn.cytara.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cc.norsavio.marklib.web.JsCallbackReceiver;
import cc.norsavio.marklib.web.MarkWebViewAbstract;

import cn.cytara.word.Host;
import cn.cytara.word.R;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays mark.html's part in the editor tests, since Robolectric runs no JavaScript: the WebView
 * reports the page loaded, the page's answers go to the bridge the editor registers, and the
 * scripts the editor runs in the page are recorded (tests use {@code @Config(shadows = Recorder.class)}).
 */
final class MarkPage {
    private MarkPage() {
    }

    /** Records every script the app evaluates in a WebView. */
    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script.substring("javascript:".length()));
            super.evaluateJavascript(script, callback);
        }
    }

    static void assertRan(String script) {
        assertTrue("not run: " + script + " in " + Recorder.scripts, Recorder.scripts.contains(script));
    }

    static void answer(String target, Object data) throws Exception {
        JsCallbackReceiver.getInstance().onMessage(new JSONObject().put("target", target).put("data", data).toString());
    }

    static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The page loads, runs the editor script the app downloaded and reports the editor ready. */
    static void ready(Host host, MarkdownEditActivity edit) throws Exception {
        Recorder.scripts.clear();
        WebView web = edit.markWebView;
        shadowOf(web).getWebViewClient().onPageFinished(web, MarkWebViewAbstract.PAGE_URL);
        host.run(500);
        assertRan("NorsavioMark.loadScript(" + JSONObject.quote(edit.jsFilePath) + ")");
        answer("LOADJSED", new JSONObject().put("target", edit.jsFilePath).put("loaded", true));
        host.run(1500);
        answer("LOADED", true);
        host.run(300);
    }

    /** The editor was handed this Markdown to show. */
    static void assertShown(String markdown, String placeholder) {
        assertRan("NorsavioMark.create('" + b64(markdown) + "'," + JSONObject.quote(placeholder) + ",0)");
    }

    /** Main screen → create button → Word → a blank document, opened and ready in the editor. */
    static MarkdownEditActivity newWordDoc(Host host) throws Exception {
        MainActivity main = (MainActivity) host.front();
        main.findViewById(R.id.fabCreate).performClick();
        main.createDocsView.findViewById(R.id.llCreateDocx).performClick();
        host.run(1500);
        host.front().findViewById(R.id.rlNewDoc).performClick();
        host.run(2000);
        MarkdownEditActivity edit = (MarkdownEditActivity) host.front();
        ready(host, edit);
        return edit;
    }

    /** A save with this content: the editor asks the page for its Markdown, then for the Word file. */
    static void save(Host host, MarkdownEditActivity edit, Runnable trigger, String markdown) throws Exception {
        Recorder.scripts.clear();
        trigger.run();
        host.run(1500);
        assertRan("NorsavioMark.getMarkdown()");
        answer("MARKDATA", new JSONObject().put("markdown", markdown));
        host.run(1500);
        for (String type : new String[]{"msword", "pdf"}) {
            if (Recorder.scripts.stream().anyMatch(s -> s.startsWith("NorsavioMark.save(\"" + type + "\","))) {
                answer("SAVEDATA", new JSONObject().put("contentType", type)
                        .put("data", new JSONObject().put("base64", b64(type + " " + markdown))));
            }
        }
        host.run(3000);
    }
}
