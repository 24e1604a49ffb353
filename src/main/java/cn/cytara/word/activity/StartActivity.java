/*
 * Runs the startup screen. It shows either a splash layout or a privacy-consent panel, and once
 * consent is recorded it sends a start request and a project-config request, then moves on to
 * MainActivity. Both replies come back through onReceiveSuccess, which wraps each body in a
 * Message according to its type and hands it to messageHandler. The user branch refreshes the
 * stored login, and the config branch copies server settings into the Shared*Utils setters through
 * applyProjectInfo. Navigation is driven by MSG_JUMP_MAIN messages queued from several places, and
 * the first one to run wins because mainStarted blocks the rest.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.customerlib.utils.SharedCustomerUtils;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.kdoclib.utils.SharedKdoctils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.ProjectInfoBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedOldUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.markextlib.utils.SharedExtMarkUtils;
import cc.norsavio.marklib.utils.SharedMarkUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.sheetextlib.utils.SharedExtSheetUtils;
import cc.norsavio.sheetlib.utils.SharedSheetUtils;
import cc.norsavio.slideextlib.utils.SharedExtSlideUtils;

import cn.cytara.word.R;
import cn.cytara.word.utils.HeaderUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

public class StartActivity extends BaseActivity {
    /**
     * 展示启动页
     */
    public boolean showLaunchPage = true;

    /**
     * 启动图
     */
    public LinearLayout launchLayout;

    /**
     * 用户协议
     */
    public LinearLayout privacyLayout;
    public TextView privacyNameView;       /**< 用户协议 */
    public TextView privacyDescView;       /**< 用户协议说明 */
    public TextView gatherInfoView;        /**< 用户协议收集内容 */
    public Button agreeButton;             /**< 同意 */
    public TextView disagreeView;          /**< 不同意 */

    /**
     * Shown and hidden together with privacyLayout. onInitFinished and the agree branch of onClick
     * set both to the same visibility each time, so the consent panel and its root container
     * always match.
     */
    public RelativeLayout privacyRootLayout;

    /**
     * 用户信息
     */
    public UserLoginBean userLogin;
    /**
     * Holds the last project-config body received. applyProjectInfo reads this field instead of
     * taking a parameter, so the field must be assigned, as the MSG_PROJECT_INFO branch does,
     * before that method runs.
     */
    public ProjectInfoBean projectInfo;
    /**
     * Holds the client built in fetchProjectInfo, and each call replaces it. The start request
     * goes through the inherited apiService instead of this field.
     */
    public BaseApiAskService projectApiService;

    /**
     * 消息
     */
    public static final int MSG_USER_INFO = 20001;
    /**
     * The three codes must stay distinct. onResponse leaves what at 0 for a body of any other
     * type, and 0 matches no case in messageHandler, so such a message is dropped.
     */
    public static final int MSG_PROJECT_INFO = 20002;
    public static final int MSG_JUMP_MAIN = 20003;
    /**
     * Set by the first MSG_JUMP_MAIN that runs and never cleared, so MainActivity is started at
     * most once even though a fallback timer and a user-info delay both queue jumps.
     */
    public boolean mainStarted = false;

    /**
     * Points at the most recent Message built in onReceiveSuccess. Each response gets a fresh
     * Message, so an earlier one is never modified after it has been sent.
     */
    public Message msg = null;

    /**
     * Bound to the looper of the thread that runs this field initializer, which is the thread
     * constructing the activity. All three message kinds and the delayed finish run there, so the
     * user and config branches update their fields on that thread, whatever thread delivered the
     * network callback.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_USER_INFO:
                    // The cast relies on onReceiveSuccess setting MSG_USER_INFO only for
                    // UserLoginBean bodies.
                    userLogin = (UserLoginBean) msg.obj;

                    // Only a reply with stateCode 0 and a data object changes the stored user. Any
                    // other reply leaves the stored login as it was but still falls through and
                    // schedules the jump below.
                    if (userLogin != null && userLogin.getStateCode() == 0 && userLogin.getData() != null) {
                        // A non-zero status keeps the account: it becomes the in-memory current
                        // user, is created or reused in the local database, is made that
                        // database's current user, and is saved as JSON. Status 0 instead empties
                        // the stored user info and clears the older store as well.
                        if (userLogin.getData().getStatus() != 0) {
                            UserConfig.currentUser = userLogin.getData();
                            DaoManager.getInstance(StartActivity.this).getOrCreateUser(UserConfig.currentUser.getUnionid(), UserConfig.currentUser.getNickname(), UserConfig.currentUser.getInfo().getImgUrl(), UserConfig.currentUser.getType());
                            // Called after getOrCreateUser with the same unionid, so creating the
                            // user comes before switching to it.
                            DaoManager.getInstance(StartActivity.this).switchCurrentUser(UserConfig.currentUser.getUnionid());
                            // This JSON is what sendStartRequest reads back as a UserBean on the
                            // next start request to add the unionid header.
                            SharedUtils.setUserInfo(StartActivity.this, new Gson().toJson(userLogin.getData()));
                        } else {
                            // An empty string makes the TextUtils.isEmpty check in
                            // sendStartRequest skip the unionid header next time.
                            SharedUtils.setUserInfo(StartActivity.this, "");
                            SharedOldUtils.clearUserInfo(StartActivity.this);
                        }
                    }
                    // showLaunchPage is true only when consent was already stored at startup.
                    // After a fresh agree click it stays false, so the jump here waits 1000 ms on
                    // a normal launch and 500 ms right after consent. For example, if the reply
                    // lands 300 ms into a normal launch, the jump runs at about 1300 ms, ahead of
                    // the 2000 ms fallback.
                    if (showLaunchPage) {  // 展示启动页
                        sendEmptyMessageDelayed(MSG_JUMP_MAIN, 1000);
                    } else {
                        sendEmptyMessageDelayed(MSG_JUMP_MAIN, 500);
                    }
                    break;
                case MSG_PROJECT_INFO:
                    projectInfo = (ProjectInfoBean) msg.obj;
                    // Config is applied only when stateCode is 0 and data is present. It does not
                    // hold back the jump, so a slow reply may be applied after navigation has
                    // already begun.
                    if (projectInfo != null && projectInfo.getStateCode() == 0 && projectInfo.getData() != null) {
                        applyProjectInfo();
                    }
                    break;
                case MSG_JUMP_MAIN:
                    // Drops any other pending jump, for example the fallback timer when the
                    // user-info delay fires first. mainStarted still guards jumps queued later,
                    // such as a user-info reply that arrives after the fallback has already
                    // navigated.
                    removeMessages(MSG_JUMP_MAIN);
                    if (mainStarted) {
                        return;
                    }
                    mainStarted = true;
                    navigateTo(MainActivity.class);
                    // The finish is deferred 300 ms on this same handler. Its Runnable carries no
                    // MSG_JUMP_MAIN code, so the removeMessages call above does not cancel it.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                    break;
            }
        }
    };

    /**
     * Registered with this activity as lifecycle owner and enabled from the start, so back presses
     * are swallowed on both the splash and the consent panel. The disagree view is then the way to
     * close the screen without agreeing.
     */
    private void registerBackPressBlocker() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 屏蔽返回键
            }
        });
    }

    /**
     * 绑定视图
     */
    @Override
    public void onViewsReady() {
        // findViewById finds these ids only after activity_start has been set as the content view
        // in onBeforeInitTitle. Every view used later, in the text setup, the visibility toggles
        // and the click listeners, stays null until this method has run.
        launchLayout = findViewById(R.id.llLaunch);
        privacyLayout = findViewById(R.id.llPrivacy);
        privacyNameView = findViewById(R.id.tvPrivacyName);
        privacyDescView = findViewById(R.id.tvPrivacyDesc);
        gatherInfoView = findViewById(R.id.tvGatherInfo);
        agreeButton = findViewById(R.id.btnAgreeYes);
        disagreeView = findViewById(R.id.tvAgreeNo);
        privacyRootLayout = findViewById(R.id.rlPrivacy);
    }

    /**
     * 配置隐私协议文字
     */
    @Override
    public void afterViewsReady() {
        privacyNameView.setText("感谢您信任并使用" + getString(R.string.app_name));

        // The span offsets below are fixed character counts into this exact text, so any wording
        // change before or between the links must be matched there. Counting from zero, 《服务协议》
        // starts at 49, 《隐私政策》 starts at 56 after the single character 与, and the minors' policy
        // title starts at 138, which is 76 characters after the second link ends at 62. The app
        // name appears only in the third title, so the first two offsets do not depend on it.
        String privacyDevStr = "我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们的产品前，请您仔细阅读《服务协议》与《隐私政策》的各项内容，并确认完全了解我们对您的个人信息收集处理规则，以及第三方SDK使用目的、方式、范围。如您是未满18周岁的未成年人，请您在监护人陪同下共同阅读《" + getString(R.string.app_name) + "未成年人隐私保护政策》。在使用我们的产品，个人信息保护前，特向您说明如下：";
        SpannableString spannableDevBuilder = new SpannableString(privacyDevStr);

        // 服务协议点击事件
        ClickableSpan callDev = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Each link reuses the inherited intent field and opens its page in
                // MyWebBrowseActivity, passing the address under the extra key url with the app
                // name appended as the name parameter.
                intent = new Intent(StartActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://pages.example/legal/protocol.html?name=" + getString(R.string.app_name));
                launchIntent(intent);
            }
        };
        // The range 49 to 55 covers the six characters of 《服务协议》. Taking the literal's length
        // keeps the end in step with the title text.
        spannableDevBuilder.setSpan(callDev, 49, 49 + "《服务协议》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 服务协议颜色
        ForegroundColorSpan foregDev = new ForegroundColorSpan(Color.parseColor("#619fff"));
        // Each color span repeats its link's range so the link text is tinted with this color
        // rather than the default link color.
        spannableDevBuilder.setSpan(foregDev, 49, 49 + "《服务协议》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 隐私政策点击事件
        ClickableSpan touchDev = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intent = new Intent(StartActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://pages.example/legal/v2/privacy.html?a=a1&name=" + getString(R.string.app_name));
                launchIntent(intent);
            }
        };
        // The start is 49 + 6 + 1 = 56, which skips the 与 between the two titles, and the end is
        // 56 + 6 = 62.
        spannableDevBuilder.setSpan(touchDev, 49 + "《服务协议》".length() + 1, 49 + "《服务协议》".length() + 1 + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 隐私政策颜色
        ForegroundColorSpan foreDev = new ForegroundColorSpan(Color.parseColor("#619fff"));
        spannableDevBuilder.setSpan(foreDev, 49 + "《服务协议》".length() + 1, 49 + "《服务协议》".length() + 1 + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 未成年人隐私保护政策点击事件
        ClickableSpan touchDev2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intent = new Intent(StartActivity.this, MyWebBrowseActivity.class);
                intent.putExtra("url", "http://pages.example/legal/children-privacy.html?a=a1&name=" + getString(R.string.app_name));
                launchIntent(intent);
            }
        };
        // The start is 62 + 76 = 138. The end adds the 12 fixed characters of 《》未成年人隐私保护政策 plus
        // the app name length, because the title reads 《, then the app name, then 未成年人隐私保护政策, then
        // 》. With a four-character app name the range is 138 to 154.
        spannableDevBuilder.setSpan(touchDev2, 49 + "《服务协议》".length() + 1 + "《隐私政策》".length() + 76, 49 + "《服务协议》".length() + 1 + "《隐私政策》".length() + 76 + "《》未成年人隐私保护政策".length() + getString(R.string.app_name).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 未成年人隐私保护政策颜色
        ForegroundColorSpan foreDev2 = new ForegroundColorSpan(Color.parseColor("#619fff"));
        spannableDevBuilder.setSpan(foreDev2, 49 + "《服务协议》".length() + 1 + "《隐私政策》".length() + 76, 49 + "《服务协议》".length() + 1 + "《隐私政策》".length() + 76 + "《》未成年人隐私保护政策".length() + getString(R.string.app_name).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        privacyDescView.setText(spannableDevBuilder);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the three links would not respond.
        privacyDescView.setMovementMethod(LinkMovementMethod.getInstance());

        // 用户协议收集的内容
        String privacyGatherStr = "1.为了向您提供更好的文档使用体验，我们收集您的手机设备信息（包含IMEI、MAC地址、系统版本、型号、Android ID），获取运行中进程信息，Crash环境（Crash信息及线程堆栈、ROM/RAM/SD卡容量、网络/语言等状态） 用于统计分析产品使用过程中的问题与安全风险，优化产品。\n" +
                "2.在您创建文档时，我们会申请您的系统存储权限，用于缓存文档文件，存储文档内容。\n" +
                "3.在您使用文档扫描时，我们会申请您的系统相机相册权限，用于扫描拍摄扫描内容。\n" +
                "4.在您分享文档时，我们会获取您的软件安装列表，以实现分享文档到其他应用的服务。\n" +
                "5.在您保存文档时，我们会使用FileDownloader SDK获取运行中进程信息，判断当前下载保存文档所属进程名，以保障文档完整性。\n" +
                "6.在您注册或登录账号时，我们会获取到您的头像、昵称、unionid、及绑定手机信息（第三方快捷登录同此），用于完善用户信息。";
        // Plain text with no spans, so unlike the description above, its wording can change
        // without adjusting any offsets.
        gatherInfoView.setText(privacyGatherStr);
    }

    /**
     * 获取配置信息
     */
    public final void fetchProjectInfo() {
        // A fresh client is built on each call from the config base URL stored at that moment.
        projectApiService = createApiService(SharedUtils.getConfigBaseUrl(this), ApiAskService.class, true);
        ApiAskService apiAskService = (ApiAskService) projectApiService;
        // The package name is the only parameter. The reply arrives through onReceiveSuccess and
        // is handled by the MSG_PROJECT_INFO branch when it is a ProjectInfoBean.
        sendRequest(apiAskService.getProjectInfo(getPackageName()), 0);
    }

    /**
     * 保存项目配置信息
     */
    public final void applyProjectInfo() {
        // Copies each server section into local storage in one pattern. A section is read only
        // when it is non-null, and a string is written only when it is non-empty, so a blank value
        // keeps what was stored before. Lists are written as Gson JSON only when they are
        // non-empty. The long-VIP flag, SMS template, export page limit, parent id, versionMob,
        // moderation confidence, pay type, wap flag and hw version code are written whenever their
        // section exists, with no emptiness check.
        if (projectInfo != null && projectInfo.getData() != null) {
            if (projectInfo.getData().getVip() != null) {
                SharedUtils.setLongVip(this, projectInfo.getData().getVip().isLongVip());
                if (!TextUtils.isEmpty(projectInfo.getData().getVip().getVipInterImgUrl())) {
                    SharedUtils.setVipInterImgUrl(this, projectInfo.getData().getVip().getVipInterImgUrl());
                }
            }
            if (projectInfo.getData().getSms() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getSms().getPlatform())) {
                    SharedUtils.setSmsPlatform(this, projectInfo.getData().getSms().getPlatform());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getSms().getSign())) {
                    SharedUtils.setSmsSign(this, projectInfo.getData().getSms().getSign());
                }
                SharedUtils.setSmsTemplate(this, projectInfo.getData().getSms().getTemplate());
            }
            if (projectInfo.getData().getAi() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getAi().getAipptGenerateImgUrl())) {
                    SharedUtils.setAipptGenerateImgUrl(this, projectInfo.getData().getAi().getAipptGenerateImgUrl());
                }
            }
            if (projectInfo.getData().getShare() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getShare().getShareUrl())) {
                    SharedUtils.setShareUrl(this, projectInfo.getData().getShare().getShareUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getShare().getTemplateUrl())) {
                    SharedUtils.setTemplateUrl(this, projectInfo.getData().getShare().getTemplateUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getShare().getTemplateMpPath())) {
                    SharedUtils.setTemplateMpPath(this, projectInfo.getData().getShare().getTemplateMpPath());
                }
            }
            if (projectInfo.getData().getCustomer() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getBaseUrl())) {
                    SharedCustomerUtils.setBaseUrl(this, projectInfo.getData().getCustomer().getBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getCustomerUrl())) {
                    SharedCustomerUtils.setCustomerUrl(this, projectInfo.getData().getCustomer().getCustomerUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getCmsgUrl())) {
                    SharedCustomerUtils.setCustomerMsgUrl(this, projectInfo.getData().getCustomer().getCmsgUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getCustomerlogoUrl())) {
                    SharedCustomerUtils.setCustomerLogoUrl(this, projectInfo.getData().getCustomer().getCustomerlogoUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getWxCustomerUrl())) {
                    SharedCustomerUtils.setWxCustomerUrl(this, projectInfo.getData().getCustomer().getWxCustomerUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getCustomer().getQyUrl())) {
                    SharedCustomerUtils.setQiyuUrl(this, projectInfo.getData().getCustomer().getQyUrl());
                }
                if (projectInfo.getData().getCustomer().getDownFormats() != null && projectInfo.getData().getCustomer().getDownFormats().size() > 0) {
                    SharedCustomerUtils.setDownFormats(this, new Gson().toJson(projectInfo.getData().getCustomer().getDownFormats()));
                }
            }
            // Each image suffix key and its qn-prefixed counterpart go to separate setters. Each
            // one is checked on its own, so one can be updated while the other keeps its stored
            // value.
            if (projectInfo.getData().getImgSuffixs() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getList())) {
                    SharedUtils.setImgAliListSuffix(this, projectInfo.getData().getImgSuffixs().getList());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnList())) {
                    SharedUtils.setImgQiniuListSuffix(this, projectInfo.getData().getImgSuffixs().getQnList());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getHalf())) {
                    SharedUtils.setImgAliHalfSuffix(this, projectInfo.getData().getImgSuffixs().getHalf());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnHalf())) {
                    SharedUtils.setImgQiniuHalfSuffix(this, projectInfo.getData().getImgSuffixs().getQnHalf());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getFull())) {
                    SharedUtils.setImgAliFullSuffix(this, projectInfo.getData().getImgSuffixs().getFull());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnFull())) {
                    SharedUtils.setImgQiniuFullSuffix(this, projectInfo.getData().getImgSuffixs().getQnFull());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getHalfCover())) {
                    SharedUtils.setImgAliHalfCoverSuffix(this, projectInfo.getData().getImgSuffixs().getHalfCover());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnHalfCover())) {
                    SharedUtils.setImgQiniuHalfCoverSuffix(this, projectInfo.getData().getImgSuffixs().getQnHalfCover());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getFullCover())) {
                    SharedUtils.setImgAliFullCoverSuffix(this, projectInfo.getData().getImgSuffixs().getFullCover());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnFullCover())) {
                    SharedUtils.setImgQiniuFullCoverSuffix(this, projectInfo.getData().getImgSuffixs().getQnFullCover());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getShare())) {
                    SharedUtils.setImgAliShareSuffix(this, projectInfo.getData().getImgSuffixs().getShare());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnShare())) {
                    SharedUtils.setImgQiniuShareSuffix(this, projectInfo.getData().getImgSuffixs().getQnShare());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getMpShare())) {
                    SharedUtils.setImgAliMpShareSuffix(this, projectInfo.getData().getImgSuffixs().getMpShare());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getImgSuffixs().getQnMpShare())) {
                    SharedUtils.setImgQiniuMpShareSuffix(this, projectInfo.getData().getImgSuffixs().getQnMpShare());
                }
            }
            if (projectInfo.getData().getLlm() != null) {
                if (projectInfo.getData().getLlm().getOutline() != null) {
                    // The four LLM entries share one setter and are told apart by the key passed
                    // last. Each is stored as Gson JSON only when that entry is present.
                    SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfo.getData().getLlm().getOutline()), "outline");
                }
                if (projectInfo.getData().getLlm().getText() != null) {
                    SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfo.getData().getLlm().getText()), "text");
                }
                if (projectInfo.getData().getLlm().getSubject() != null) {
                    SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfo.getData().getLlm().getSubject()), "subject");
                }
                if (projectInfo.getData().getLlm().getLanguage() != null) {
                    SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfo.getData().getLlm().getLanguage()), "language");
                }
            }
            if (projectInfo.getData().getKdoc() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getBaseUrl())) {
                    SharedKdoctils.setBaseUrl(this, projectInfo.getData().getKdoc().getBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getProject())) {
                    SharedKdoctils.setProject(this, projectInfo.getData().getKdoc().getProject());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getAppid())) {
                    SharedKdoctils.setAppId(this, projectInfo.getData().getKdoc().getAppid());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getAuthorizeUrl())) {
                    SharedKdoctils.setAuthorizeUrl(this, projectInfo.getData().getKdoc().getAuthorizeUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getRedirectUri())) {
                    SharedKdoctils.setRedirectUri(this, projectInfo.getData().getKdoc().getRedirectUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getTestingLoginUrl())) {
                    SharedKdoctils.setTestingLoginUrl(this, projectInfo.getData().getKdoc().getTestingLoginUrl());
                }
                if (projectInfo.getData().getKdoc().getIntercepts() != null && projectInfo.getData().getKdoc().getIntercepts().size() > 0) {
                    SharedKdoctils.setIntercepts(this, new Gson().toJson(projectInfo.getData().getKdoc().getIntercepts()));
                }
                if (projectInfo.getData().getKdoc().getAdopts() != null && projectInfo.getData().getKdoc().getAdopts().size() > 0) {
                    SharedKdoctils.setAdopts(this, new Gson().toJson(projectInfo.getData().getKdoc().getAdopts()));
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getBackUri())) {
                    SharedKdoctils.setBackUri(this, projectInfo.getData().getKdoc().getBackUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getReportUri())) {
                    SharedKdoctils.setReportUri(this, projectInfo.getData().getKdoc().getReportUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getMeetingUri())) {
                    SharedKdoctils.setMeetingUri(this, projectInfo.getData().getKdoc().getMeetingUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getLoginUri())) {
                    SharedKdoctils.setLoginUri(this, projectInfo.getData().getKdoc().getLoginUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getLinkUri())) {
                    SharedKdoctils.setLinkUri(this, projectInfo.getData().getKdoc().getLinkUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getWxLoginUri())) {
                    SharedKdoctils.setWxLoginUri(this, projectInfo.getData().getKdoc().getWxLoginUri());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getKdoc().getAipptUri())) {
                    SharedKdoctils.setAipptUri(this, projectInfo.getData().getKdoc().getAipptUri());
                }
                SharedKdoctils.setExportPicMaxPage(this, projectInfo.getData().getKdoc().getMaxPage());
                // getParentid() is turned into a String by concatenation before it is stored.
                SharedKdoctils.setParentId(this, projectInfo.getData().getKdoc().getParentid() + "");
            }
            if (projectInfo.getData().getNorsavio() != null) {
                if (projectInfo.getData().getNorsavio().getMark() != null) {
                    // The mark JS code needs both the jsCode object and a non-empty v1. A missing
                    // jsCode skips this write instead of failing.
                    if (projectInfo.getData().getNorsavio().getMark().getJsCode() != null && !TextUtils.isEmpty(projectInfo.getData().getNorsavio().getMark().getJsCode().getV1())) {
                        SharedMarkUtils.setMarkJsCode(this, projectInfo.getData().getNorsavio().getMark().getJsCode().getV1());
                    }
                    if (!TextUtils.isEmpty(projectInfo.getData().getNorsavio().getMark().getVfsFontsUrl())) {
                        SharedExtMarkUtils.setVfsFontsUrl(this, projectInfo.getData().getNorsavio().getMark().getVfsFontsUrl());
                    }
                    if (!TextUtils.isEmpty(projectInfo.getData().getNorsavio().getMark().getLoadingImageUrl())) {
                        SharedExtMarkUtils.setLoadingImageUrl(this, projectInfo.getData().getNorsavio().getMark().getLoadingImageUrl());
                    }
                    if (!TextUtils.isEmpty(projectInfo.getData().getNorsavio().getMark().getUpLoadingImageUrl())) {
                        SharedExtMarkUtils.setUpLoadingImageUrl(this, projectInfo.getData().getNorsavio().getMark().getUpLoadingImageUrl());
                    }
                    // versionMob comes from the norsavio section, not from mark. The same value is
                    // stored for mark, slide and sheet, each only when that sub-section exists.
                    SharedExtMarkUtils.setVersionMob(this, projectInfo.getData().getNorsavio().getVersionMob());
                }
                if (projectInfo.getData().getNorsavio().getSlide() != null) {
                    if (projectInfo.getData().getNorsavio().getSlide().getFonts() != null && projectInfo.getData().getNorsavio().getSlide().getFonts().size() > 0) {
                        SharedExtSlideUtils.setFonts(this, new Gson().toJson(projectInfo.getData().getNorsavio().getSlide().getFonts()));
                    }
                    SharedExtSlideUtils.setVersion(this, projectInfo.getData().getNorsavio().getVersionMob());
                }
                if (projectInfo.getData().getNorsavio().getSheet() != null) {
                    if (!TextUtils.isEmpty(projectInfo.getData().getNorsavio().getSheet().getJsCodeObjectKey())) {
                        SharedSheetUtils.setSheetJsCode(this, projectInfo.getData().getNorsavio().getSheet().getJsCodeObjectKey());
                    }
                    if (!TextUtils.isEmpty(projectInfo.getData().getNorsavio().getSheet().getLoadingImageUrl())) {
                        SharedExtSheetUtils.setLoadingImageUrl(this, projectInfo.getData().getNorsavio().getSheet().getLoadingImageUrl());
                    }
                    if (!TextUtils.isEmpty(projectInfo.getData().getNorsavio().getSheet().getUpLoadingImageUrl())) {
                        SharedExtSheetUtils.setUpLoadingImageUrl(this, projectInfo.getData().getNorsavio().getSheet().getUpLoadingImageUrl());
                    }
                    SharedExtSheetUtils.setVersionMob(this, projectInfo.getData().getNorsavio().getVersionMob());
                }
            }
            if (projectInfo.getData().getObs() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getServerBaseUrl())) {
                    SharedUtils.setObsBaseUrl(this, projectInfo.getData().getObs().getServerBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getImgBaseUrl())) {
                    SharedUtils.setImgBaseUrl(this, projectInfo.getData().getObs().getImgBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getBaseUrl())) {
                    SharedObsUtils.setBaseUrl(this, projectInfo.getData().getObs().getBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getDataBaseUrl())) {
                    SharedObsUtils.setDataBaseUrl(this, projectInfo.getData().getObs().getDataBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getImgBase64BaseUrl())) {
                    SharedObsUtils.setImgBase64BaseUrl(this, projectInfo.getData().getObs().getImgBase64BaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getBackupsBaseUrl())) {
                    SharedObsUtils.setBackupsBaseUrl(this, projectInfo.getData().getObs().getBackupsBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getHistoryBaseUrl())) {
                    SharedObsUtils.setHistoryBaseUrl(this, projectInfo.getData().getObs().getHistoryBaseUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getOssImgStyle())) {
                    SharedObsUtils.setAliOssImgStyle(this, projectInfo.getData().getObs().getOssImgStyle());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getVioImgStyle())) {
                    SharedObsUtils.setVioOssImgStyle(this, projectInfo.getData().getObs().getVioImgStyle());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getObs().getCategories())) {
                    SharedObsUtils.setModerationCategories(this, projectInfo.getData().getObs().getCategories());
                }
                SharedObsUtils.setModerationConfidence(this, projectInfo.getData().getObs().getConfidence());
            }
            if (projectInfo.getData().getWx() != null) {
                if (projectInfo.getData().getWx().getAndroid() != null) {
                    if (!TextUtils.isEmpty(projectInfo.getData().getWx().getAndroid().getMerchant())) {
                        SharedUtils.setWxMerchant(this, projectInfo.getData().getWx().getAndroid().getMerchant());
                    }
                    // Pay type and the wap flag are written only when the android sub-section
                    // exists, not merely when the wx section does.
                    SharedUtils.setPayType(this, projectInfo.getData().getWx().getAndroid().getPayType());
                    SharedUtils.setPayWap(this, projectInfo.getData().getWx().getAndroid().getPayWap());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getWx().getBaseWxPayUrl())) {
                    SharedUtils.setBaseWxPayUrl(this, projectInfo.getData().getWx().getBaseWxPayUrl());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getWx().getMpId())) {
                    SharedUtils.setMpId(this, projectInfo.getData().getWx().getMpId());
                }
                if (!TextUtils.isEmpty(projectInfo.getData().getWx().getMpAppId())) {
                    SharedUtils.setMpAppId(this, projectInfo.getData().getWx().getMpAppId());
                }
            }
            if (projectInfo.getData().getAli() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getAli().getMerchant())) {
                    SharedUtils.setAliMerchant(this, projectInfo.getData().getAli().getMerchant());
                }
            }
            // Assigned outside any null check, so a reply without an upgrade section replaces any
            // earlier ProjectConfig.upgradeBean with whatever getUpgrade returns.
            ProjectConfig.upgradeBean = projectInfo.getData().getUpgrade();
            // Only the baokun entry of the base URL and ICP sections is read here.
            if (projectInfo.getData().getBaseUrls() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getBaseUrls().getBaokun())) {
                    SharedUtils.setBaseUrl(this, projectInfo.getData().getBaseUrls().getBaokun());
                }
            }
            if (projectInfo.getData().getIcps() != null) {
                if (!TextUtils.isEmpty(projectInfo.getData().getIcps().getBaokun())) {
                    SharedUtils.setAppIcp(this, projectInfo.getData().getIcps().getBaokun());
                }
            }
            if (projectInfo.getData().getVersion() != null) {
                // The hw version code is written with no check whenever the version section
                // exists.
                SharedUtils.setVerCode(this, projectInfo.getData().getVersion().getHw());
                if (!TextUtils.isEmpty(projectInfo.getData().getVersion().getLogoUrl())) {
                    SharedUtils.setApplogoUrl(this, projectInfo.getData().getVersion().getLogoUrl());
                }
            }
        }
    }

    /**
     * 发送启动请求
     */
    public final void sendStartRequest() {
        // Builds a fresh header map on each call, replacing the inherited headers field. These go
        // to start as its first argument, next to the set built by HeaderUtils.
        headers = new HashMap<>();
        headers.put("project", getPackageName());

        PackageManager pm = getPackageManager();
        try {
            // If the package lookup throws, appVer and appName are left out and ProjectConfig
            // keeps its earlier appVersion and maxLength. The request is still sent.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            ProjectConfig.appVersion = pi.versionName;
            // maxLength receives the integer versionCode.
            ProjectConfig.maxLength = pi.versionCode;
            headers.put("appVer", pi.versionName);
            // appName is the app name with HW appended, for example 文档 becomes 文档HW.
            headers.put("appName", getString(R.string.app_name) + "HW");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        headers.put("mobileVer", android.os.Build.VERSION.RELEASE);
        // Models longer than 15 characters are sent as 未知. For example, a 7-character model goes
        // as is, and a 20-character one is replaced.
        headers.put("mobileModel", android.os.Build.MODEL.length() > 15 ? "未知" : android.os.Build.MODEL);
        headers.put("type", "1");
        // Reads back the JSON saved by the user branch of messageHandler. The empty string written
        // there on status 0 skips the unionid header.
        final String userInfo = SharedUtils.getUserInfo(StartActivity.this);
        if (!TextUtils.isEmpty(userInfo)) {
            UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
            // A user marked as quit, or JSON that yields null, also leaves unionid out.
            if (userBean != null && !userBean.isQuit()) {
                headers.put("unionid", userBean.getUnionid());
            }
        }

        // The start call goes through the inherited apiService, not the client from
        // fetchProjectInfo. The user branch of messageHandler expects its reply to be a
        // UserLoginBean.
        ApiAskService apiAskService = (ApiAskService) apiService;
        sendRequest(apiAskService.start(headers, HeaderUtils.buildHeaders(StartActivity.this)), 0);
    }

// - BaseActivity Callback

    @Override
    public void onBeforeInitTitle() {
        // Setting the content view here is what lets onViewsReady find its views by id.
        setContentView(R.layout.activity_start);
    }

    @Override
    public void onInitFinished() {
        // Consent is read from the current store first and, if not set there, from the older
        // agreement store. A yes found only in the older store is copied forward, so later
        // launches read it directly. For example, a device with only the old flag set gets
        // showLaunchPage true and the new privacy flag written in the same pass.
        showLaunchPage = SharedUtils.isPrivacy(this);
        if (!showLaunchPage) {
            showLaunchPage = SharedOldUtils.isAgreementAccepted(this);
            if (showLaunchPage) {
                SharedUtils.setPrivacy(this, true);
            }
        }
        // With consent, both requests start at once and a 2000 ms fallback jump is queued, so the
        // splash is not held past that point by a slow or failed user reply.
        if (showLaunchPage) {
            launchLayout.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.GONE);
            privacyRootLayout.setVisibility(View.GONE);
            sendStartRequest();
            fetchProjectInfo();

            messageHandler.sendEmptyMessageDelayed(MSG_JUMP_MAIN, 2000);
        } else {
            // Without consent nothing is requested, and the screen waits for the agree or disagree
            // view.
            launchLayout.setVisibility(View.GONE);
            privacyLayout.setVisibility(View.VISIBLE);
            privacyRootLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        // The activity itself is the click listener, so both views are routed into onClick.
        agreeButton.setOnClickListener(this);
        disagreeView.setOnClickListener(this);
        registerBackPressBlocker();
    }

    @Override
    public void onReceiveSuccess(Response response, int requestId, Object requestSource) {
        // The base class handles every success first. This override only adds dispatch for 2xx
        // responses with a body. Other responses send nothing, so no user-info jump is queued and
        // only the fallback timer navigates.
        super.onReceiveSuccess(response, requestId, requestSource);
        if (response.isSuccessful()) {

            if (response.body() != null) {
                msg = new Message();
                msg.obj = response.body();
                // Dispatch is by body type because both requests share request id 0. The message
                // is then handled on messageHandler's thread.
                if (response.body() instanceof UserLoginBean) {
                    msg.what = MSG_USER_INFO;
                } else if (response.body() instanceof ProjectInfoBean) {
                    msg.what = MSG_PROJECT_INFO;
                }
                messageHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Consent is stored before the requests start, so a restart from here goes straight to the
        // splash. The rest mirrors the consented branch of onInitFinished, but with a shorter 1200
        // ms fallback and without setting showLaunchPage. That flag stays false, so the user-info
        // jump uses 500 ms.
        if (v.getId() == R.id.btnAgreeYes) { // 点击同意
            SharedUtils.setPrivacy(this, true);

            launchLayout.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.GONE);
            privacyRootLayout.setVisibility(View.GONE);
            sendStartRequest();
            fetchProjectInfo();

            messageHandler.sendEmptyMessageDelayed(MSG_JUMP_MAIN, 1200);
        } else if (v.getId() == R.id.tvAgreeNo) { // 点击不同意
            // Declining stores nothing, so the consent panel appears again on the next launch.
            finish();
        }
    }
}
