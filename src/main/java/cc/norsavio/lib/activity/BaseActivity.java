/*
 * Generic base screen that restores a saved login into the shared UserConfig.currentUser, supplies
 * the request token, builds its Retrofit service against the stored base URL, and checks every
 * response for the session-expired state code. restoreLoginState runs from initUserState and
 * registers the restored user in the local database before switching to it. getToken prefers the
 * in-memory token and falls back to the saved user JSON. The popup view built in initTopViews is
 * reused by showTopMessage, and onResume reloads the customer page keyed by the logged-in user or,
 * without one, the stored code id.
 */
package cc.norsavio.lib.activity;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.customerlib.utils.CustomerMsgUtils;
import cc.norsavio.customerlib.utils.SharedCustomerUtils;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.R;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.viewlib.view.TopMsgView;
import cc.norsavio.viewlib.view.TopTitleView;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Response;

public abstract class BaseActivity<T> extends cc.norsavio.baselib.activity.BaseActivity {
    public static final int REQUEST_CODE_PRIMARY = 10001;
    public static final int REQUEST_CODE_SECONDARY = 10002;
    public LinearLayoutManager layoutManager;
    public TopMsgView topMsgView;

    /**
     * Returns early when a user is already in memory, so a live session is never replaced by the
     * saved copy.
     */
    public void restoreLoginState() {
        if (UserConfig.currentUser != null) {
            return;
        }
        String userInfo = SharedUtils.getUserInfo(this);
        if (TextUtils.isEmpty(userInfo)) {
            return;
        }
        UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
        long currentTimeSeconds = TimeUtils.currentTimeSeconds();
        // Only restore a saved user that is still logged in and not about to expire
        if (userBean == null || userBean.isQuit() || userBean.getExpireTime() - currentTimeSeconds < 900) {
            return;
        }
        UserConfig.currentUser = userBean;
        // The user record is created or fetched first so that switchCurrentUser can find it by
        // unionid; the saved user needs non-null info for the image URL here.
        DaoManager.getInstance(this).getOrCreateUser(UserConfig.currentUser.getUnionid(), UserConfig.currentUser.getNickname(), UserConfig.currentUser.getInfo().getImgUrl(), UserConfig.currentUser.getType());
        DaoManager.getInstance(this).switchCurrentUser(UserConfig.currentUser.getUnionid());
    }

    @Override
    public void initUserState() {
        restoreLoginState();
    }

    public void showTopMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        this.topMsgView.setMessage(msg);
        new XPopup.Builder(this).isLightStatusBar(true).hasShadowBg(false).isDestroyOnDismiss(true).popupAnimation(PopupAnimation.TranslateFromTop).asCustom(this.topMsgView).show();
    }

    @Override
    public String getToken() {
        // str ends up as the in-memory token, or "" with no user, and is returned by every path
        // that finds no usable saved token.
        String str;
        if (UserConfig.currentUser != null) {
            str = UserConfig.currentUser.getToken();
        } else {
            str = "";
        }
        if (UserConfig.currentUser == null || TextUtils.isEmpty(UserConfig.currentUser.getToken())) {
            String userInfo = SharedUtils.getUserInfo(this);
            if (TextUtils.isEmpty(userInfo)) {
                return str;
            }
            try {
                JSONObject jSONObject = new JSONObject(userInfo);
                // The saved token counts only when both keys exist and isQuit is false; unlike
                // restoreLoginState, no expiry window is checked.
                if (jSONObject.has("token") && jSONObject.has("isQuit") && !jSONObject.getBoolean("isQuit")) {
                    return jSONObject.getString("token");
                }
                return str;
            } catch (Exception e) {
                e.printStackTrace();
                return str;
            }
        }
        return str;
    }

    @Override
    public void initView() {
        this.apiService = createApiService(SharedUtils.getBaseUrl(this), ApiAskService.class, true);
    }

    @Override
    public void onResponseReceived(final Response response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-serializing the body lets stateCode be read whatever bean type it is; a
                    // null body becomes "null", which JSONObject rejects, and the catch swallows
                    // it.
                    JSONObject jSONObject = new JSONObject(new Gson().toJson((Object) response.body()));
                    // 60009 signals an expired user session
                    if (jSONObject.has("stateCode") && jSONObject.getInt("stateCode") == 60009) {
                        ExpiredEventMsg expiredEventMsg = new ExpiredEventMsg();
                        expiredEventMsg.setType(ExpiredEventMsg.Type.USER);
                        EventBus.getDefault().post(expiredEventMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void initTopViews() {
        this.topMsgView = new TopMsgView(this);
        this.topMsgView.setClassName(getPackageName() + ".activity.CustomerOnlineActivity");
        String imageUrl = SharedCustomerUtils.getCustomerLogoUrl(this);
        // The logo is looked up as a local file: files dir, then "/assets/images/down/", then the
        // MD5 of the URL, then the extension from its last dot, so ".../logo.png" maps to
        // "<md5>.png".
        this.topMsgView.setCustomer(getFilesDir().getPath() + "/assets/images/down/" + MD5Utils.md5(imageUrl) + imageUrl.substring(imageUrl.lastIndexOf(".")), "客服消息");
        TopTitleView titleView = this.topTitleView;
        if (titleView != null) {
            titleView.setTitleBold();
            this.topTitleView.setAppTitleSize(19.0f);
            int margin = (int) DisplayUtils.dp2px(this, 62.0f);
            this.topTitleView.setTitleAlignment(15, margin, margin);
            this.topTitleView.setAppTitleBackground(ContextCompat.getColor(this, R.color.barBackground));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-in user gets an id of MD5(package name + unionid), stable per app and user.
        CustomerMsgUtils.loadCustomerPage(this, UserConfig.currentUser != null ? MD5Utils.md5(getPackageName() + UserConfig.currentUser.getUnionid()) : SharedUtils.getCodeId(this));
    }
}
