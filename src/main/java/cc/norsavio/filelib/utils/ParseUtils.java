/*
 * Turns a document file into text and sends it to a JsCallbackReceiver as JSON with "target" set
 * to the mime and "data" set to the text. PDF, DOC and DOCX are first extracted locally. If that
 * gives no text (another mime type, an empty result or an IOException), the file is base64-encoded
 * and passed to a shared ParseWebView. That view runs the parse page's script, which reports back
 * through the same receiver, registered under the JS interface name.
 */
package cc.norsavio.filelib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cc.norsavio.filelib.config.Config;
import cc.norsavio.filelib.web.JsCallbackReceiver;
import cc.norsavio.filelib.web.ParseWebView;
import org.zwobble.mammoth.DocumentConverter;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {
    /**
     * Shared across calls and created lazily from the application context, so later calls reuse
     * the same loaded page.
     */
    public static ParseWebView webView;
    /**
     * Parse file
     *
     * @param context will be used for instantiation of WebView
     * @param filePath file path
     * @param mime mime type
     * @param callbackReceiver callback instance for returning parse result
     */
    public static void parseFile(Context context, String filePath, String mime, JsCallbackReceiver callbackReceiver) {
        // A missing path, mime or receiver, or a nonexistent file, makes the call return without
        // ever invoking the receiver.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mime) || callbackReceiver == null) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        boolean needParseByHtml = true;
        String text = "";

        try {
            // The PDF mime is matched as a suffix, while DOC and DOCX need exact equality.
            if (mime.endsWith(Config.MIME_PDF)) {
                PdfReader reader = new PdfReader(filePath);
                int pageCount = reader.getNumberOfPages();
                StringBuilder builder = new StringBuilder();
                try {
                    for (int page = 1; page <= pageCount; page++) {
                        builder.append(new PdfTextExtractor(reader).getTextFromPage(page));
                    }
                } finally {
                    reader.close();
                }
                text = builder.toString();
            } else if (mime.equals(Config.MIME_DOC)) {
                // A legacy .doc file is read through POI's HWPF document model.
                text = new HWPFDocument(new POIFSFileSystem(new FileInputStream(filePath))).getText().toString();
            } else if (mime.equals(Config.MIME_DOCX)) {
                // A .docx file is read with mammoth's raw-text extraction, which returns the text
                // as the result value.
                text = (String) new DocumentConverter().extractRawText(new File(filePath)).getValue();
            }
        } catch (IOException e) {
            // local extraction failed, fall back to the web page
        }

        try {
            JSONObject json = new JSONObject();
            json.put("target", mime);
            // Empty text means this mime is not handled locally or extraction failed, so no
            // callback fires here and needParseByHtml stays true.
            if (!TextUtils.isEmpty(text)) {
                json.put("data", text);
                callbackReceiver.onMessage(json.toString());
                needParseByHtml = false;
            }

        } catch (JSONException e) {
        }

        // With a null context the web fallback is skipped, and the receiver is never called.
        if (needParseByHtml && context != null) {
            if (webView == null) {
                // The application context keeps the shared view from holding onto an activity.
                webView = new ParseWebView(context.getApplicationContext());
            }
            // Each call binds the current receiver under the same interface name, replacing the
            // one bound by an earlier call.
            webView.addJavascriptInterface(callbackReceiver, Config.JS_INTERFACE_NAME);
            // Clearing pageLoaded before the reload makes readDocument wait, through
            // runJsWhenReady, until onPageFinished sets it again.
            if (webView.pageLoaded) {
                // A loaded page sees the newly added receiver only once it loads again.
                webView.pageLoaded = false;
                webView.reload();
            }

            try {
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    // The whole file is held in memory. Encoding with NO_WRAP gives one line-free
                    // base64 string for the script argument.
                    byte[] buffer = new byte[(int) file.length()];
                    inputStream.read(buffer);
                    String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    webView.readDocument(mime, encoded);
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                // A read failure is only logged, so in this case the receiver gets no message.
                e.printStackTrace();
            }
        }

    }
}
