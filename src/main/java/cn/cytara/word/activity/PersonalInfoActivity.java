/*
 * Shows the signed-in user's account from the shared UserContants.userBean: nickname, round
 * avatar, and the bound mobile and email. Tapping the mobile or email row opens
 * UserBindingActivity with type 1 or 2, and passes the current value when one exists. All display
 * work is in setUser.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.utils.UserContants;

public class PersonalInfoActivity extends BaseActivity {

    private ImageView ivAvatar;
    private TextView tvName, tvMobile, tvEmail;
    private RelativeLayout rlAvatar, rlNickName, rlMobile, rlEmail;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlEmail:
                intent = new Intent(this, UserBindingActivity.class);
                intent.putExtra("type", 2); //绑定邮箱
                // The current email is passed only when a binding exists and the email is
                // non-empty. Otherwise the binding screen gets no "email" extra.
                if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getEmail()))
                    intent.putExtra("email", UserContants.userBean.getUser_binding().getEmail());
                intent.putExtra("jump", false); //正常流程
                Jump(intent);
                break;
            case R.id.rlMobile:
                intent = new Intent(this, UserBindingActivity.class);
                intent.putExtra("type", 1); //绑定手机
                // Same rule as the email row: a "mobile" extra is sent only for a non-empty bound
                // number.
                if (UserContants.userBean.getUser_binding() != null &&
                        !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getMobile()))
                    intent.putExtra("mobile", UserContants.userBean.getUser_binding().getMobile());
                intent.putExtra("skip", false); //正常流程
                Jump(intent);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_personal_info);
    }

    @Override
    public void initViews() {
        rlAvatar = findViewById(R.id.rlAvatar);
        ivAvatar = findViewById(R.id.ivAvatar);
        rlNickName = findViewById(R.id.rlNickName);
        tvName = findViewById(R.id.tvName);
        rlMobile = findViewById(R.id.rlMobile);
        tvMobile = findViewById(R.id.tvMobile);
        rlEmail = findViewById(R.id.rlEmail);
        tvEmail = findViewById(R.id.tvEmail);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_account));
    }

    @Override
    public void setListener() {
        rlAvatar.setOnClickListener(this);
        rlNickName.setOnClickListener(this);
        rlMobile.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
    }

    @Override
    public void setDatas() {

    }

    /**
     * With no user the views keep whatever they already show.
     */
    private void setUser() {
        if (UserContants.userBean == null) return;

        if (!StringUtils.isEmpty(UserContants.userBean.getNickname()))
            tvName.setText(UserContants.userBean.getNickname());

        // The avatar loads only when an image URL exists, cropped to a circle. The same icon is
        // used as placeholder and on error.
        if (UserContants.userBean.getUser_avatar() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_avatar().getImgUrl())) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.error(R.mipmap.icon_no_my).placeholder(R.mipmap.icon_no_my).transform(new CircleCrop());
            Glide.with(this).load(UserContants.userBean.getUser_avatar().getImgUrl()).apply(requestOptions).into(ivAvatar);
        }

        // Both branches set text, so because setUser runs on each resume, a value that was later
        // removed falls back to the "去绑定" prompt.
        if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getMobile()))
            tvMobile.setText(UserContants.userBean.getUser_binding().getMobile());
        else tvMobile.setText("去绑定");

        if (UserContants.userBean.getUser_binding() != null && !StringUtils.isEmpty(UserContants.userBean.getUser_binding().getEmail()))
            tvEmail.setText(UserContants.userBean.getUser_binding().getEmail());
        else tvEmail.setText("去绑定");
    }

    /**
     * Runs on every resume, so a binding made in UserBindingActivity shows on return.
     */
    @Override
    public void ResumeDatas() {
        setUser();
    }
}
