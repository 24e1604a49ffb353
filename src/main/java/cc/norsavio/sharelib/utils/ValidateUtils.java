/*
 * Asks the WeChat and QQ SDKs whether their apps are installed. Each SDK object is created lazily
 * on the first call and stored in a static field for reuse. An empty app id returns false without
 * creating anything.
 */
package cc.norsavio.sharelib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ValidateUtils {

    public static IWXAPI wxApi;
    public static Tencent tencent;

    public static boolean isWeChatInstalled(Context context, String wxAppId) {
        if (TextUtils.isEmpty(wxAppId)) {
            return false;
        }
        // Created only once, with the first app id passed in. Later calls with a different id
        // still reuse this instance.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        }
        return wxApi.isWXAppInstalled();
    }

    public static boolean isQqInstalled(Context context, String qqAppId) {
        if (TextUtils.isEmpty(qqAppId)) {
            return false;
        }
        // Same lazy single-instance rule as wxApi: the first qqAppId wins.
        if (tencent == null) {
            tencent = Tencent.createInstance(qqAppId, context);
        }
        return tencent.isQQInstalled(context);
    }

}
