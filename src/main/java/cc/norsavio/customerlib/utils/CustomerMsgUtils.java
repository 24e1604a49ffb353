package cc.norsavio.customerlib.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cc.norsavio.customerlib.listener.OnCustomerMsgListener;
import cc.norsavio.utilslib.utils.EncodingUtils;

import org.json.JSONObject;

/**
 * Watches the customer-service message page in a hidden WebView. The page reports unread messages
 * on its console as {"unReadQiyukfMsg": {"type", "total", "message"}}; each new report stores the
 * unread count and tells the listener the text to show.
 */
public class CustomerMsgUtils {
    public static WebView msgWebView;
    public static OnCustomerMsgListener listener;
    public static String lastMessage;

    public static void setOnCustomerMsgListener(OnCustomerMsgListener msgListener) {
        listener = msgListener;
    }

    /**
     * Creates the hidden page for this user id, once per process.
     */
    public static void openCustomer(Activity activity, String uid) {
        if (msgWebView != null) {
            return;
        }
        msgWebView = new WebView(activity.getApplicationContext());
        msgWebView.getSettings().setJavaScriptEnabled(true);
        msgWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        msgWebView.getSettings().setDomStorageEnabled(true);
        msgWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null && !TextUtils.isEmpty(consoleMessage.message())) {
                    handleMessage(activity, consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        loadCustomerPage(activity, uid);
    }

    /**
     * Reloads the page for this user id, so the count follows the user that is logged in.
     */
    public static void loadCustomerPage(Activity activity, String uid) {
        String url = SharedCustomerUtils.getCustomerMsgUrl(activity);
        if (msgWebView == null || TextUtils.isEmpty(url)) {
            return;
        }
        msgWebView.loadUrl(url + (url.contains("?") ? "&" : "?") + "uid=" + EncodingUtils.urlEncode(uid));
    }

    public static void handleMessage(Activity activity, String message) {
        if (message.indexOf("unReadQiyukfMsg") < 0 || message.equals(lastMessage)) {
            return;
        }
        try {
            JSONObject unread = new JSONObject(message).getJSONObject("unReadQiyukfMsg");
            lastMessage = message;
            String type = unread.optString("type");
            int total = unread.optInt("total");
            if (type.equals("staffInviteDetail") || total <= 0) {
                return;
            }
            String title;
            if (type.equalsIgnoreCase("text")) {
                title = unread.optString("message");
            } else if (type.equalsIgnoreCase("image")) {
                title = "【图片】";
            } else if (type.equalsIgnoreCase("file")) {
                title = "【文件】";
            } else if (type.equalsIgnoreCase("video")) {
                title = "【视频】";
            } else {
                title = "你有一条新的客服消息";
            }
            SharedCustomerUtils.setUnreadMsgNum(activity, total);
            if (listener != null) {
                listener.onUnreadMessage(title);
            }
        } catch (Exception ignore) {
        }
    }
}
