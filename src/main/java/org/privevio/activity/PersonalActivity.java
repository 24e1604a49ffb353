/*
 * Shows the signed-in user's profile screen, with avatar, nickname, bound mobile number and VIP
 * expiry, plus rows that open settings, help pages, logout and account removal. BaseActivity hooks
 * bind the views, attach this class as click listener and, on each resume, re-read the global
 * UserContants.userBean to refresh the display or close the screen when it is null. Network calls
 * go through sendParams, and onSuccess hands each response body to the handler, which branches on
 * the body's type rather than on the request tag. A successful logout or removal clears the stored
 * user and opens the login screen. The VIP plan list is fetched into a shared static cache only
 * while that cache is empty.
 */
package org.privevio.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.CommonBean;
import org.privevio.lib.bean.VipListsBean;
import org.privevio.lib.event.LoginEventMsg;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;

import retrofit2.Call;
import retrofit2.Response;

public class PersonalActivity extends BaseActivity {
    private ImageView ivAvatar;
    private TextView tvNickName;
    private TextView tvMobile;
    private TextView tvLocal;
    private TextView tvTheme;
    private TextView tvCustomer;
    private TextView tvAbout;
    private TextView tvAgreement;
    private TextView tvQuit;
    private TextView tvFeedback;
    private TextView tvVip;
    private TextView tvVipTime;
    private TextView tvPolicies;
    private TextView tvRemove;
    private int themeColor;
    private RelativeLayout rlAccount;
    private RelativeLayout rlVip;
    private VipListsBean vipListsBean;
    private CommonBean commonBean;
    private BasePopupView quitPopupView;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity, and handleMessage may touch views and start activities. A what of
     * 1 means a CommonBean and 2 a VipListsBean, as set in onSuccess; any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Logout and account removal both return a CommonBean, so both replies end up
                    // here and are handled the same way.
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        // The server message is shown whether or not the call succeeded; only
                        // state code 0 goes on to sign out.
                        ToastUtils.show(PersonalActivity.this, commonBean.getMsg());
                        if(commonBean.getStateCode()==0){
                            // Clears the persisted user, posts a LoginEventMsg of type 8026 to
                            // EventBus subscribers, then drops the in-memory user; with userBean
                            // null, ResumeDatas closes this screen if the user comes back to it.
                            SharedUtils.setUserInfo(PersonalActivity.this, null);
                            LoginEventMsg loginEventMsg = new LoginEventMsg();
                            loginEventMsg.setType(8026);
                            EventBus.getDefault().post(loginEventMsg);
                            UserContants.userBean = null;
                            Jump(LoginActivity.class);
                        }
                    }
                    break;
                case 2:
                    vipListsBean = (VipListsBean) msg.obj;
                    // Caches the plans only on state code 0 with at least one entry, so an empty
                    // or failed reply leaves the cache empty and getVipLists asks again the next
                    // time setDatas runs.
                    if (vipListsBean != null && vipListsBean.getStateCode() == 0 && vipListsBean.getData() != null && vipListsBean.getData().size() > 0) {
                        UserContants.listVips = vipListsBean.getData();
                    }
                    break;
            }
        }
    };
    /**
     * Replaced by a fresh Message for every response, because a Message already handed to the
     * handler cannot be sent again.
     */
    private Message msg;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMobile:
                // This row is clickable only when no mobile is bound, because setUser disables it
                // otherwise.
                intent = new Intent(this, BindingActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("skip", false);
                Jump(intent);
                break;
            case R.id.tvLocal:
                // Only requests storage access; the file manager itself is opened from
                // onPermission.
                initPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
                break;
            case R.id.tvTheme:
                Jump(ThemeActivity.class);
                break;
            case R.id.tvCustomer:
                intent = new Intent(this, WebPreviewActivity.class);
                intent.putExtra("url", "http://m.docsapp.example/pages/customer/customer");
                intent.putExtra("title", getString(R.string.customer_name));
                Jump(intent);
                break;
            case R.id.tvAgreement:
                intent = new Intent(this, WebPreviewActivity.class);
                intent.putExtra("url", "http://m.docsapp.example/pages/userProtocol/userProtocol?name=" + getString(com.lihang.R.string.app_name));
                intent.putExtra("title", getString(R.string.agreement_name));
                Jump(intent);
                break;
            case R.id.tvAbout:
                // Name, description, version and icon link are serialised to JSON with Gson, and
                // that JSON becomes the appInfo query value of the about page.
                params = new HashMap<>();
                params.put("name", getString(com.lihang.R.string.app_name));
                params.put("desc", "文档在线编辑，数据云端同步");
                params.put("version", "v 2.0.0");
                params.put("iconUrl", "http://icons.wordapp.example/ico_word_logo_one.png");

                intent = new Intent(this, WebPreviewActivity.class);
                intent.putExtra("url", "http://m.docsapp.example/pages/about/about?appInfo=" + new Gson().toJson(params));
                intent.putExtra("title", getString(R.string.about_name));
                Jump(intent);
                break;
            case R.id.tvQuit:
                quit();
                break;
            case R.id.rlAccount:
                Jump(PersonalInfoActivity.class);
                break;
            case R.id.tvFeedback:
                Jump(FeedbackActivity.class);
                break;
            case R.id.tvPolicies:
                intent = new Intent(this, WebPreviewActivity.class);
                intent.putExtra("url", "http://m.docsapp.example/pages/privacy/privacy?name=" + getString(com.lihang.R.string.app_name));
                intent.putExtra("title", getString(R.string.policies_name));
                Jump(intent);
                break;
            case R.id.rlVip:
                // With no signed-in user the tap does nothing.
                if (UserContants.userBean != null) {
                    Jump(VipRechargeActivity.class);
                }
                break;
            case R.id.tvRemove:

                // Only the confirm callback calls userWithdraw; cancelling closes the dialog
                // without a request.
                new XPopup.Builder(this)
                        .asConfirm("账号注销提醒",
                                "确定要注销当前账户，注销后将清空该账户所有数据，请慎重操作？",
                                "取消", "注销", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Uses the same tag 1 as logout, but onSuccess routes the
                                        // reply by its CommonBean type, not by the tag.
                                        final Call<CommonBean> call = apiAskService.userWithdraw();
                                        sendParams(call, 1);
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, false)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPermission() {
        // Opens the file manager from the base class's permission hook; the only permission
        // request in this class is the storage pair made from tvLocal.
        Jump(FileManagerActivity.class);
    }

    /**
     * The logout confirmation is built once and kept in quitPopupView, so later taps show the same
     * popup again. Confirming calls userQuit, whose CommonBean reply is handled like account
     * removal.
     */
    private void quit() {
        if (quitPopupView != null) {
            quitPopupView.show();
        } else {
            quitPopupView = new XPopup.Builder(this)
                    .isRequestFocus(false)
                    .asConfirm("确认退出当前账号？", null, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            final Call<CommonBean> call = apiAskService.userQuit();
                            sendParams(call, 1);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_personal);
    }

    @Override
    public void initViews() {
        // setListener and setUser dereference these fields, so this lookup has to run before them.
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        tvLocal = (TextView) findViewById(R.id.tvLocal);
        tvTheme = (TextView) findViewById(R.id.tvTheme);
        tvCustomer = (TextView) findViewById(R.id.tvCustomer);
        tvAbout = (TextView) findViewById(R.id.tvAbout);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvQuit = (TextView) findViewById(R.id.tvQuit);
        tvFeedback = (TextView) findViewById(R.id.tvFeedback);
        tvVip = (TextView) findViewById(R.id.tvVip);
        tvVipTime = (TextView) findViewById(R.id.tvVipTime);
        tvPolicies = (TextView) findViewById(R.id.tvPolicies);
        rlAccount = (RelativeLayout) findViewById(R.id.rlAccount);
        rlVip = (RelativeLayout) findViewById(R.id.rlVip);
        tvRemove = (TextView) findViewById(R.id.tvRemove);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.personal_name));
        themeColor = SharedUtils.getThemeColor(this);
    }

    @Override
    public void setDatas() {
        // Hides the VIP row when the stored version is below UserContants.verCode; the plan list
        // is still requested either way.
        if (SharedUtils.getVersion(this) < UserContants.verCode) {
            rlVip.setVisibility(View.GONE);
        }
        getVipLists();
    }


    private void getVipLists() {
        // A cache that already holds plans skips the request; tag 0 is passed, but the handler
        // decides by the body type.
        if (UserContants.listVips == null || UserContants.listVips.size() == 0) {
            sendParams(apiAskService.vipLists(UserContants.vipType), 0);
        }
    }

    @Override
    public void setListener() {
        tvMobile.setOnClickListener(this);
        tvLocal.setOnClickListener(this);
        tvTheme.setOnClickListener(this);
        tvCustomer.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvQuit.setOnClickListener(this);
        rlAccount.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvVip.setOnClickListener(this);
        tvPolicies.setOnClickListener(this);
        rlVip.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        initApi();
        // The saved colour from initDatas is compared with the stored one, so the status bar is
        // recoloured only after the theme has changed.
        if (themeColor != SharedUtils.getThemeColor(this)) {
            themeColor = SharedUtils.getThemeColor(this);
            setStatusBackgroundColor();
        }
        // When logout or removal has nulled userBean, the screen closes instead of drawing empty
        // user data.
        if (UserContants.userBean == null) {
            finish();
        } else {
            setUser();
        }

    }

    private void setUser() {
        // The avatar loads only when an image URL exists; otherwise ivAvatar keeps what the layout
        // or an earlier load put there.
        if (UserContants.userBean.getUser_avatar() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_avatar().getImgUrl())) {
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.default_user_avatar)
                    .placeholder(R.mipmap.default_user_avatar)
                    .transform(new CropCircleTransformation());
            // Appending AVATARTIME as a v query value changes the URL, and so Glide's cache key,
            // whenever that value changes, which forces a new download; the default avatar covers
            // loading and errors.
            Glide.with(this).load(UserContants.userBean.getUser_avatar().getImgUrl() + "?v=" + UserContants.AVATARTIME).apply(options).into(ivAvatar);
        }
        if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getMobile())) {
            tvMobile.setEnabled(false);
            tvMobile.setText(UserContants.userBean.getUser_binding().getMobile());
        } else {
            tvMobile.setEnabled(true);
            tvMobile.setText("绑定手机号");
        }
        if (!StringUtils.isEmpty(UserContants.userBean.getNickname())) {
            tvNickName.setText(UserContants.userBean.getNickname());
        }
        if (UserContants.userBean.getUser_vip() != null) {
            // The end time is compared in seconds, so the clock is divided by 1000 first. With an
            // end time of 2000 and a clock of 1,500,000 ms, now is 1500 s, so the expiry date is
            // shown; an end time of 1400 shows the expired text instead.
            if (UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis()/1000) {
                tvVipTime.setText("会员到期：" + TimeUtils.timeToDate(UserContants.userBean.getUser_vip().getVipEndTime()));
            } else {
                tvVipTime.setText("会员已到期");
            }
        }else{
            // With no VIP record the label is cleared, so text from an earlier resume does not
            // linger.
            tvVipTime.setText("");
        }
    }

    @Override
    public void onSuccess(Response response, int tag) {
        // A body that is neither bean type leaves what at 0, so the handler receives the message
        // but ignores it.
        super.onSuccess(response, tag);
        msg = new Message();
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        } else if (response.body() instanceof VipListsBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        // Sending to the handler runs the UI work on the handler's thread, whichever thread
        // delivered the response.
        handler.sendMessage(msg);
    }
}
