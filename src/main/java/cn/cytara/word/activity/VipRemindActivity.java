/*
 * Tells the user that a template is for VIP members only and leads to VipRechargeActivity. The
 * text depends on whether the stored user's VIP end time, in seconds, is still in the future. The
 * button checks for a logged-in user before opening the recharge screen with source "TP".
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cytara.word.R;

import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.utils.UserContants;

/**
 * @description: VIP提示
 */
public class VipRemindActivity extends BaseActivity {

    private Button btnRecharge;
    private TextView tvContent;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_vip_remind);
    }

    @Override
    public void initViews() {
        tvContent = findViewById(R.id.tvContent);
        btnRecharge = findViewById(R.id.btnRecharge);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.vip_remind_name));
    }

    @Override
    public void setDatas() {
        // With no stored user, the texts from the layout are left as they are.
        if (UserContants.userBean != null) {
            // A VIP whose end time is later than now has hit the daily limit and is offered an
            // upgrade; anyone else is offered a recharge.
            if (UserContants.userBean.getUser_vip() != null && UserContants.userBean.getUser_vip().getVipEndTime() > System.currentTimeMillis() / 1000) {
                tvContent.setText("今日使用次数已达上限\n此模板仅限会员用户享有使用");
                btnRecharge.setText("升级会员");
            } else {
                btnRecharge.setText("充值会员");
                tvContent.setText("此模板仅限会员用户享有使用");
            }
        }

    }

    @Override
    public void setListener() {
        btnRecharge.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRecharge:
                // Reloads the stored user first, so a login made since this screen opened is seen
                // here.
                setLoginUser();
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                } else {
                    intent = new Intent(VipRemindActivity.this, VipRechargeActivity.class);
                    intent.putExtra("source", "TP");
                    Jump(intent);
                }
                break;
        }
    }
}
