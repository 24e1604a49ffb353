/*
 * Offers one-tap sign-in for an account already stored on the device, either a UserBean saved as
 * JSON through SharedUtils or a JSON object from SharedOldUtils; if neither exists it opens
 * LoginActivity and finishes. It shows the stored nickname and avatar. Tapping the login row, once
 * the protocol box is ticked, sends a session request for the current data or a syncLogin request
 * for the old data. onReceiveSuccess posts the reply to loginHandler. On success loginHandler sets
 * UserConfig.currentUser, records the user through DaoManager, saves it and finishes; a status of
 * 0 clears the stored data and offers customer service.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedOldUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.cytara.word.R;
import cn.cytara.word.utils.HeaderUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class QuickLoginActivity extends BaseActivity {

    /**
     * Message.what for replies whose body is a UserLoginBean; loginHandler ignores every other
     * code.
     */
    public final static int MSG_LOGIN_RESULT = 20001;

    /**
     * Request code given to the ban dialog and matched in onDialogConfirm; it belongs to the
     * dialog channel, not to Message.what.
     */
    public final static int REQUEST_CUSTOMER_SERVICE = 20001;

    public ImageView avatarImage;
    public TextView nicknameText;
    public RelativeLayout quickLoginLayout;
    public LinearLayout agreeProtocolLayout;
    public ImageView agreeProtocolCheck;
    public TextView protocolText;
    public TextView privacyText;
    public TextView switchLoginText;

    /**
     * Parsed from SharedUtils in afterViewsReady; when non-null it takes precedence over
     * oldUserJson in onClick.
     */
    public UserBean currentUser;
    public UserLoginBean loginResult;

    public Message replyMessage;
    /**
     * Set only when no current user was found and the old store's text parses as a JSON object.
     */
    public JSONObject oldUserJson;

    /**
     * Bound to the looper of the thread that creates the activity, so the UI and UserConfig
     * updates below run on that thread.
     */
    public Handler loginHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_LOGIN_RESULT) {
                loginResult = (UserLoginBean) msg.obj;
                if (loginResult != null) {
                    // Success requires state code 0 and a data object; any other reply shows its
                    // msg in a toast, and a null body is ignored.
                    if (loginResult.getStateCode() == 0 && loginResult.getData() != null) {
                        // Status 0 marks a disabled account, as the Chinese comment in the else
                        // branch notes; any other value signs the user in.
                        if (loginResult.getData().getStatus() != 0) {
                            UserConfig.currentUser = loginResult.getData();
                            DaoManager.getInstance(QuickLoginActivity.this).getOrCreateUser(UserConfig.currentUser.getUnionid(),
                                    UserConfig.currentUser.getNickname(), UserConfig.currentUser.getInfo().getImgUrl(), UserConfig.currentUser.getType());
                            DaoManager.getInstance(QuickLoginActivity.this).switchCurrentUser(UserConfig.currentUser.getUnionid());

                            // Saving the data through SharedUtils lets afterViewsReady find this
                            // user as currentUser on the next visit.
                            SharedUtils.setUserInfo(QuickLoginActivity.this, new Gson().toJson(loginResult.getData()));
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 150);
                        } else {
                            // 用户被禁
                            SharedUtils.setUserInfo(QuickLoginActivity.this, "");
                            // Both stores are wiped, so the disabled account is no longer offered
                            // for quick login from either source.
                            SharedOldUtils.clearUserInfo(QuickLoginActivity.this);
                            showConfirmDialog("禁用提醒", "账户已被禁用，请联系客服", "取消", "联系客服", Color.parseColor("#fd3456"), REQUEST_CUSTOMER_SERVICE);
                        }
                    } else {
                        ToastUtils.showText(QuickLoginActivity.this, loginResult.getMsg());
                    }
                }
            }
        }
    };

    @Override
    public void onViewsReady() {
        avatarImage = (ImageView) findViewById(R.id.ivUserAvatar);
        nicknameText = (TextView) findViewById(R.id.tvNickname);
        quickLoginLayout = (RelativeLayout) findViewById(R.id.rlQuickLogin);
        agreeProtocolLayout = (LinearLayout) findViewById(R.id.llAgreeProtocol);
        agreeProtocolCheck = (ImageView) findViewById(R.id.ivAgreeProtocol);
        protocolText = (TextView) findViewById(R.id.tvProtocol);
        privacyText = (TextView) findViewById(R.id.tvPrivacy);
        switchLoginText = (TextView) findViewById(R.id.tvSwitchLogin);
    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_quick_login);
    }

    @Override
    public void onInitFinished() {
        setTopTitle(getString(R.string.user_login));
        // The Boolean tag holds the agreement state: false means not agreed. onClick and
        // toggleAgreeProtocol read it, and the checkbox image shows it.
        agreeProtocolCheck.setTag(false);
    }

    @Override
    public void afterViewsReady() {
        // Replaces the paint flags with underline only, then adds anti-aliasing back.
        switchLoginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        switchLoginText.getPaint().setAntiAlias(true);
        String userinfo = SharedUtils.getUserInfo(QuickLoginActivity.this);
        if (!TextUtils.isEmpty(userinfo)) {
            // The avatar URL falls back to "" when the stored user has no info object, so
            // showUserInfo keeps the current image.
            currentUser = new Gson().fromJson(userinfo, UserBean.class);
            if (currentUser != null) {
                showUserInfo(currentUser.getNickname(), currentUser.getInfo() != null ? currentUser.getInfo().getImgUrl() : "");
            }
        }
        // The old store is consulted only when the current one gave no user.
        if (currentUser == null) {
            String oldinfo = SharedOldUtils.getUserInfo(QuickLoginActivity.this);
            if (!TextUtils.isEmpty(oldinfo)) {
                try {
                    oldUserJson = new JSONObject(oldinfo);
                    // Missing keys show as "" and the nickname falls back to the default label. If
                    // reading user_avatar throws, oldUserJson stays set and only the display step
                    // is skipped; if parsing itself fails, oldUserJson stays null.
                    showUserInfo(oldUserJson.has("nickname") ? oldUserJson.getString("nickname") : "", oldUserJson.has("user_avatar") && oldUserJson.getJSONObject("user_avatar") != null && oldUserJson.getJSONObject("user_avatar").has("imgUrl") ? oldUserJson.getJSONObject("user_avatar").getString("imgUrl") : "");
                } catch (JSONException e) {
                }
            }
        }
        // No usable account in either store, so the full login screen replaces this one.
        if (currentUser == null && oldUserJson == null) {
            navigateTo(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        quickLoginLayout.setOnClickListener(this);
        agreeProtocolLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        switchLoginText.setOnClickListener(this);
    }

    @Override
    public void onPageResume() {
        // A signed-in user, for example after coming back from LoginActivity, makes this screen
        // pointless, so it closes.
        if (UserConfig.currentUser != null) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlQuickLogin) {
            // A missing or false tag blocks login; with neither currentUser nor oldUserJson set
            // the tap does nothing.
            if (agreeProtocolCheck.getTag() == null || !(boolean) agreeProtocolCheck.getTag()) {
                ToastUtils.showText(QuickLoginActivity.this, "请先同意协议后登录");
                return;
            }
            if (currentUser != null) {
                loginWithCurrentUser();
            } else if (oldUserJson != null) {
                loginWithOldUser();
            }
        } else if (v.getId() == R.id.llAgreeProtocol) {
            toggleAgreeProtocol();
        } else if (v.getId() == R.id.tvProtocol) {
            intent = new Intent(QuickLoginActivity.this, MyWebBrowseActivity.class);
            // The app name goes into the page's name query parameter.
            intent.putExtra("url", "http://m.app.example/m/protocol.html?name=" + getString(R.string.app_name));
            launchIntent(intent);
        } else if (v.getId() == R.id.tvPrivacy) {
            intent = new Intent(QuickLoginActivity.this, MyWebBrowseActivity.class);
            intent.putExtra("url", "http://m.app.example/m/v2/privacy.html?a=a1&name=" + getString(R.string.app_name));
            launchIntent(intent);
        } else if (v.getId() == R.id.tvSwitchLogin) {
            navigateTo(LoginActivity.class);
        }
    }

    @Override
    public void onReceiveSuccess(Response response, int what, Object message) {
        super.onReceiveSuccess(response, what, message);
        // Only successful replies with a body are forwarded. For any body that is not a
        // UserLoginBean, what stays 0, so loginHandler drops it.
        if (response.isSuccessful() && response.body() != null) {
            replyMessage = new Message();
            replyMessage.obj = response.body();
            if (response.body() instanceof UserLoginBean) {
                replyMessage.what = MSG_LOGIN_RESULT;
            }
            loginHandler.sendMessage(replyMessage);
        }
    }

    @Override
    public void onDialogConfirm(int request) {
        if (request == REQUEST_CUSTOMER_SERVICE) {
            navigateTo(CustomerOnlineActivity.class);
        }
    }

    public final void loginWithCurrentUser() {
        headers = new HashMap<>();
        headers.put("project", getPackageName());
        headers.put("unionid", currentUser.getUnionid());
        headers.put("codeId", SharedUtils.getCodeId(this));
        // Request id 1; the custom headers carry the package name, unionid and codeId alongside
        // those from HeaderUtils.
        sendRequest(((ApiAskService) apiService).session(headers, HeaderUtils.buildHeaders(this)), 1);
    }

    public final void loginWithOldUser() {
        try {
            headers = new HashMap<>();
            headers.put("project", getPackageName());
            headers.put("unionid", oldUserJson.getString("unionid"));
            headers.put("nickname", oldUserJson.getString("nickname"));
            // A stored userType of 1 is sent as type "3"; any other value, including a missing key
            // (default 2), is sent as "2".
            int userType = oldUserJson.has("userType") ? oldUserJson.getInt("userType") : 2;
            headers.put("type", (userType == 1 ? 3 : 2) + "");
            headers.put("source", getString(R.string.app_name) + "HW");
            if (oldUserJson.has("sex")) {
                headers.put("sex", oldUserJson.getInt("sex") + "");
            }
            // Optional fields are sent only when present and non-empty; the key "brith" is used as
            // stored.
            if (oldUserJson.has("brith") && !TextUtils.isEmpty(oldUserJson.getString("brith"))) {
                headers.put("brith", oldUserJson.getString("brith"));
            }
            if (oldUserJson.has("addr") && !TextUtils.isEmpty(oldUserJson.getString("addr"))) {
                headers.put("addr", oldUserJson.getString("addr"));
            }
            if (oldUserJson.has("user_avatar") && oldUserJson.getJSONObject("user_avatar") != null && oldUserJson.getJSONObject("user_avatar").has("imgUrl") && !TextUtils.isEmpty(oldUserJson.getJSONObject("user_avatar").getString("imgUrl"))) {
                headers.put("imgUrl", oldUserJson.getJSONObject("user_avatar").getString("imgUrl"));
            }
            headers.put("codeId", SharedUtils.getCodeId(this));
            // A missing unionid, nickname or malformed field throws JSONException, which ends the
            // attempt silently with no request sent.
            sendRequest(((ApiAskService) apiService).syncLogin(headers, HeaderUtils.buildHeaders(this)), 1);
        } catch (JSONException e) {
        }
    }

    public final void showUserInfo(String nickname, String avatar) {
        // An empty nickname shows the fallback label "当前账号".
        if (!TextUtils.isEmpty(nickname)) {
            nicknameText.setText(nickname);
        } else {
            nicknameText.setText("当前账号");
        }
        if (!TextUtils.isEmpty(avatar)) {
            // Corners are rounded with a 33 dp radius converted to pixels. The memory cache is
            // skipped, and the library's default avatar is shown while loading and on error; an
            // empty URL leaves the image view unchanged.
            RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(QuickLoginActivity.this, 33));
            RequestOptions options = new RequestOptions().transform(roundedCorners).skipMemoryCache(true)
                    .error(cc.norsavio.lib.R.mipmap.icon_default_user_avatar)
                    .placeholder(cc.norsavio.lib.R.mipmap.icon_default_user_avatar);
            Glide.with(QuickLoginActivity.this).load(avatar).apply(options).into(avatarImage);
        }
    }

    private void toggleAgreeProtocol() {
        // A missing tag counts as not agreed, so the first tap switches to agreed and shows the
        // selected icon.
        boolean agree = false;
        if (agreeProtocolCheck.getTag() != null) {
            agree = (boolean) agreeProtocolCheck.getTag();
        }
        agreeProtocolCheck.setImageResource(agree ? R.mipmap.icon_protocol_unselect : R.mipmap.icon_protocol_selected);
        agreeProtocolCheck.setTag(!agree);
    }
}
