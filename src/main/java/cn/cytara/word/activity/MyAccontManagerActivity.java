/*
 * Shows the current user's account page: nickname, avatar, mobile binding and password state.
 * onBeforeInitTitle sets the layout and onViewsReady looks up the rows. onBeforeRegisterLaunchers
 * attaches click handling only to the mobile and password rows. onInitFinished fills in nickname
 * and avatar once, while onPageResume refreshes the binding texts every time the page resumes, so
 * they reflect changes made on the binding and password screens.
 */
package cn.cytara.word.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.cytara.word.R;

public class MyAccontManagerActivity extends BaseActivity {

    public ImageView avatarView;
    public TextView nickNameView;
    public TextView mobileView;
    public TextView pwdView;
    public RelativeLayout avatarLayout;
    public RelativeLayout nickNameLayout;
    public RelativeLayout mobileLayout;
    public RelativeLayout pwdLayout;

    @Override
    public void onViewsReady() {
        // Each view is looked up from the layout set in onBeforeInitTitle, so that layout must
        // already be in place.
        avatarLayout=(RelativeLayout) findViewById(R.id.rlAvatar);
        avatarView=(ImageView) findViewById(R.id.ivAvatar);
        nickNameLayout=(RelativeLayout) findViewById(R.id.rlNickName);
        nickNameView=(TextView) findViewById(R.id.tvNickName);
        mobileLayout=(RelativeLayout) findViewById(R.id.rlMobile);
        mobileView=(TextView) findViewById(R.id.tvMobile);
        pwdLayout=(RelativeLayout) findViewById(R.id.rlPwd);
        pwdView=(TextView) findViewById(R.id.tvPwd);
    }

    @Override
    public void onInitFinished() {
        // With no logged-in user, the layout's default nickname and avatar stay as they are.
        if(UserConfig.currentUser!=null){
            if(!TextUtils.isEmpty(UserConfig.currentUser.getNickname())){
                nickNameView.setText(UserConfig.currentUser.getNickname());
            }
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if(UserConfig.currentUser.getInfo()!=null
                    &&!TextUtils.isEmpty(UserConfig.currentUser.getInfo().getImgUrl())){
                // The avatar is loaded with a 15 dp radius converted to pixels. Without image info
                // or a URL, the bundled default avatar is shown.
                ImgUtils.loadAvatar(this,UserConfig.currentUser.getInfo().getImgUrl(),avatarView, (int) DisplayUtils.dp2px(this,15.0F));
            }else{
                avatarView.setImageResource(cc.norsavio.lib.R.mipmap.icon_default_user_avatar);
            }
        }
    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_my_accont_manager);
    }

    @Override
    public void onAfterInitTitle() {
        setTopTitle(getString(R.string.my_account_manager));
    }

    @Override
    public void onClick(View view){
        // These rows have no listener registered, and this branch does nothing even if it is
        // reached.
        if(view.getId()==R.id.rlAvatar||view.getId()==R.id.rlNickName){

        }else if(view.getId()==R.id.rlMobile){
            if(UserConfig.currentUser==null){
                return;
            }
            this.navigateTo(UserBindingActivity.class);
        }else if(view.getId()==R.id.rlPwd){
            if(UserConfig.currentUser==null){
                return;
            }
            // Setting a password requires a bound, non-empty mobile number; otherwise a toast is
            // shown instead of navigating.
            if(UserConfig.currentUser.getBinding()==null||TextUtils.isEmpty(UserConfig.currentUser.getBinding().getMobile())){
               ToastUtils.showText(this,"绑定手机后设置密码");
               return;
            }
            this.navigateTo(SetPwdActivity.class);
        }
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        mobileLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
    }

    /**
     * 更新用户的信息
     */
    @Override
    public void onPageResume(){
        if(UserConfig.currentUser==null){
            return;
        }
        // With no binding object at all, both rows show their unset texts, and the per-field
        // checks below are skipped.
        if(UserConfig.currentUser.getBinding()==null){
            mobileView.setText("未绑定");
            pwdView.setText("未设置");
            return;
        }
        if(!TextUtils.isEmpty(UserConfig.currentUser.getBinding().getMobile())){
            mobileView.setText(UserConfig.currentUser.getBinding().getMobile());
        }else{
            mobileView.setText("未绑定");
        }

        if(!TextUtils.isEmpty(UserConfig.currentUser.getBinding().getPwd())){
            // The stored password is never displayed; any non-empty value shows a fixed mask.
            pwdView.setText("*******");
        }else{
            pwdView.setText("未设置");
        }

    }
}
