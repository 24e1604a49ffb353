/*
 * Shows a centered member prompt with title, description, buy and open-member buttons and a login
 * link, and reports taps through OnVipListener. onCreate finds the views, styles the title and the
 * underlined login link, and then pushes the stored field values into the views. The login row is
 * first shown or hidden from UserConfig.currentUser, but setLoginSaveVisible runs last and
 * overrides that choice with the loginSaveVisible field. The login row and spaceView always get
 * opposite visibility, so the gap below the buttons is filled either way.
 */
package cn.cytara.word.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.utilslib.utils.FakeBoldUtils;

import cn.cytara.word.R;

import com.lxj.xpopup.core.CenterPopupView;

 /**
  * Centered popup for non-member prompts. Text and visibility fields can be set before the views
  * exist: each setter stores its value, and onCreate() re-applies all of them after finding the views.
  */
 public class VipTipsView extends CenterPopupView implements View.OnClickListener{
    /**
     * These defaults stay on screen until a setter replaces them. setTexts stores empty values in
     * these fields but does not push them into the views.
     */
    public String titleText = "非会员用户提醒",descText = "加入会员，全平台资源免费使用",buyText = "购买编辑",openVipText = "开通会员";
    public String loginDescText = "已购买或已是会员，请",loginText = "登录";
    /**
     * loginTextColor is a color resource id, resolved through ContextCompat.getColor, not an ARGB
     * value.
     */
    public int loginTextColor = R.color.theme_orange_pressed,buyVisibility = View.VISIBLE;
    /**
     * Because this defaults to false, the login row ends up hidden after onCreate whatever the
     * login state, unless the caller sets it to true.
     */
    public boolean loginSaveVisible = false;
    public TextView titleView,loginButton, loginDescView;
    public ImageView iconView;
    public Button buyButton,openVipButton;
    public TextView descView;
    public LinearLayout loginSaveLayout;
    public View spaceView;
    public OnVipListener listener;
    public interface OnVipListener {
        void onLogin();
        void onBuy();
        void onOpenVip();
    }
    public VipTipsView(@NonNull Context context) {
        super(context);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        titleView = findViewById(R.id.tvVipTitle);
        iconView = findViewById(R.id.ivIcon);
        descView = findViewById(R.id.tvVipDesc);
        buyButton = findViewById(R.id.btnBuyOrUse);
        openVipButton = findViewById(R.id.btnOpenVip);
        loginSaveLayout = findViewById(R.id.llUserLoginOrSave);
        loginButton = findViewById(R.id.tvUserLoginOrSave);
        loginDescView = findViewById(R.id.tvLoginOrSaveDesc);
        spaceView = findViewById(R.id.viewSpace);
        FakeBoldUtils.setFakeBold(titleView);
        // setFlags replaces the whole flag set with just the underline, which is why anti-aliasing
        // has to be switched back on next.
        loginButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginButton.getPaint().setAntiAlias(true);
        setBuyVisibility(buyVisibility);
        // 按钮监听
        buyButton.setOnClickListener(this);
        openVipButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Its result is overwritten by setLoginSaveVisible a few lines below.
        updateLoginSaveVisibility();
        setTexts(titleText, descText, buyText, openVipText);
        setLoginDesc(loginDescText);
        setLoginText(loginText,loginTextColor);
        setLoginSaveVisible(loginSaveVisible);
    }
    public void setLoginText(String text,int textColor){
        // Empty text ignores the whole call, so the color cannot be changed without also passing
        // text.
        if (!TextUtils.isEmpty(text)){
            loginText = text;
            loginTextColor = textColor;
            if (loginButton != null) {
                loginButton.setText(text);
                loginButton.setTextColor(ContextCompat.getColor(getContext(), textColor));
                // Fake bold is reapplied on every call so that the new text is styled too.
                FakeBoldUtils.setFakeBold(loginButton);
            }
        }
    }
    public void updateLoginSaveVisibility() {
        if (loginSaveLayout != null && spaceView != null) {
            // 默认显示登录/保存入口
            loginSaveLayout.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.GONE);

            // 检查用户是否已登录
            if (UserConfig.currentUser != null) {
                loginSaveLayout.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
            }
        }
    }
    public void setTexts(String title, String desc, String buy, String openVip) {
        this.titleText   = title;
        this.descText    = desc;
        this.buyText     = buy;
        this.openVipText = openVip;
        // Null or empty arguments leave the current view text in place. For example,
        // setTexts(null, ...) keeps whatever title the view already shows.
        if (titleView != null && !TextUtils.isEmpty(title))
            titleView.setText(title);
        if (descView != null && !TextUtils.isEmpty(desc))
            descView.setText(desc);
        if (buyButton != null && !TextUtils.isEmpty(buy))
            buyButton.setText(buy);
        if (openVipButton != null && !TextUtils.isEmpty(openVip))
            openVipButton.setText(openVip);
    }
    public void setLoginSaveVisible(boolean loginSaveVisible) {
        this.loginSaveVisible = loginSaveVisible;
        if (loginSaveLayout != null) {
            loginSaveLayout.setVisibility(loginSaveVisible ? View.VISIBLE : View.GONE);
            // The spacer takes the opposite state of the login row, so one of the two always
            // occupies the slot.
            spaceView.setVisibility(!loginSaveVisible ? View.VISIBLE : View.GONE);
        }
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.viptipsview;
    }
    public void setOnVipListener(OnVipListener l) {
        this.listener = l;
    }
    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored, including the dismiss() calls.
        if (listener == null) return;
        if (v.getId() == R.id.tvUserLoginOrSave) {
            listener.onLogin();
            dismiss();
        } else if (v.getId() == R.id.btnBuyOrUse) {
            // Unlike the other two branches, buy does not call dismiss().
            listener.onBuy();
        } else if (v.getId() == R.id.btnOpenVip) {
            listener.onOpenVip();
            dismiss();
        }
    }
    public void setBuyVisibility(int visibility) {
        // Stored so that a value set before onCreate() runs is applied there.
        this.buyVisibility = visibility;
        // Before onCreate the button is null, and only the stored field takes effect.
        if (buyButton != null) {
            buyButton.setVisibility(visibility);
        }
    }
    public void setLoginDesc(String  desc) {
        // An empty description is ignored, and the field keeps its previous value.
        if (!TextUtils.isEmpty(desc)) {
            loginDescText = desc;
            if (loginDescView != null) {
                loginDescView.setText(desc);
            }
        }
    }
}
