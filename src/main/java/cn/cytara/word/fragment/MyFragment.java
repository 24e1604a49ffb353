package cn.cytara.word.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.customerlib.utils.SharedCustomerUtils;
import cc.norsavio.lib.bean.UserVipBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.TimeUtils;

import cn.cytara.word.R;
import cn.cytara.word.activity.CustomerOnlineActivity;
import cn.cytara.word.activity.FeedbackActivity;
import cn.cytara.word.activity.MyAccontManagerActivity;
import cn.cytara.word.activity.MyReportActivity;
import cn.cytara.word.activity.MyWebBrowseActivity;
import cn.cytara.word.activity.QuickLoginActivity;
import cn.cytara.word.activity.RechargeVipActivity;
import cn.cytara.word.activity.SettingActivity;
import cn.cytara.word.view.HomeHeaderView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends BaseFragment implements HomeHeaderView.OnHomeHeaderViewListener {

    public static final int LOGIN_REQUEST_CODE = 20001;
    public HomeHeaderView homeHeaderView;
    public TextView accountManagerView;
    public LinearLayout vipInfoLayout;
    public RelativeLayout vipLayout;
    public TextView vipEndTimeView;
    public RelativeLayout customerLayout;
    public TextView customerMsgNumView;
    public TextView feedbackView;
    public TextView reportView;
    public TextView aboutView;
    public Map<String,String> appInfoMap;
    public Map<String,String> icpInfoMap;

    @Override
    public void initLayout() {
        layoutId = R.layout.fragment_my;
    }

    @Override
    public void initView() {
        homeHeaderView = rootView.findViewById(R.id.homeHeaderView);
        accountManagerView = rootView.findViewById(R.id.tvAccountManager);
        vipInfoLayout = rootView.findViewById(R.id.llMyVip);
        vipLayout = rootView.findViewById(R.id.rlMyVip);
        vipEndTimeView = rootView.findViewById(R.id.tvMyVipEndTime);
        customerLayout = rootView.findViewById(R.id.rlCustomer);
        customerMsgNumView = rootView.findViewById(R.id.tvCustomerMsgNum);
        feedbackView = rootView.findViewById(R.id.tvFeedback);
        reportView = rootView.findViewById(R.id.tvReport);
        aboutView = rootView.findViewById(R.id.tvAbout);
    }

    @Override
    public void initData() {
        appInfoMap = new HashMap<>();
        appInfoMap.put("iconUrl",SharedUtils.getApplogoUrl(getActivity()));
        appInfoMap.put("name",getString(R.string.app_name));
        appInfoMap.put("desc","示例应用，智能办公助手");
        appInfoMap.put("version","v " + ProjectConfig.appVersion);
        icpInfoMap = new HashMap<>();
        icpInfoMap.put("icp",SharedUtils.getAppIcp(getActivity()));
    }

    @Override
    public void afterInitView() {
        homeHeaderView.showIcon(HomeHeaderView.TypeEnum.SETTING);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvAccountManager) {
            if (UserConfig.currentUser == null) {
                showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), LOGIN_REQUEST_CODE);
                return;
            }
            startActivityOf(MyAccontManagerActivity.class);
        } else if (v.getId() == R.id.rlMyVip) {
            if (UserConfig.currentUser == null) {
                showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), LOGIN_REQUEST_CODE);
                return;
            }
            startActivityOf(RechargeVipActivity.class);
        } else if (v.getId() == R.id.rlCustomer) {
            startActivityOf(CustomerOnlineActivity.class);
        } else if (v.getId() == R.id.tvFeedback) {
            if (UserConfig.currentUser == null) {
                showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), LOGIN_REQUEST_CODE);
                return;
            }
            startActivityOf(FeedbackActivity.class);
        } else if (v.getId() == R.id.tvReport) {
            startActivityOf(MyReportActivity.class);
        } else if (v.getId() == R.id.tvAbout) {
            intent = new Intent(getActivity(), MyWebBrowseActivity.class);
            intent.putExtra("url","http://m.about.example/m/about-app.html?appInfo=" + new Gson().toJson(appInfoMap) + "&icpInfo=" + new Gson().toJson(icpInfoMap));
            startIntent(intent);
        }
    }

    @Override
    public void initListener() {
        accountManagerView.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        homeHeaderView.setOnHomeHeaderViewListener(this);
    }

    @Override
    public void onFragmentResume() {
        //判断用户是否登录
        if (UserConfig.currentUser != null) {
            if (!TextUtils.isEmpty(UserConfig.currentUser.getNickname())) {
                //显示用户昵称
                homeHeaderView.setTitle(UserConfig.currentUser.getNickname());
            }
            UserVipBean myVip = null;
            if (UserConfig.currentUser.getVips() != null && UserConfig.currentUser.getVips().size() > 0){
                for (UserVipBean bean : UserConfig.currentUser.getVips()){
                    if (bean != null && bean.getEndTime() > TimeUtils.currentTimeSeconds() && (myVip == null || myVip.getEndTime() < bean.getEndTime())){
                        myVip = bean;
                    }
                }
                if (myVip != null && myVip.getEndTime() > TimeUtils.currentTimeSeconds()){
                    vipEndTimeView.setText("会员到期：" + TimeUtils.formatSeconds(myVip.getEndTime(), CommonConfig.dateFormat));
                }else {
                    vipEndTimeView.setText("会员已到期");
                }
            }
        } else {
            vipEndTimeView.setText("");
            homeHeaderView.setTitle(getString(R.string.tab_my));
        }
        homeHeaderView.loadAvatar();
        //用户未处理的客服消息数量
        updateCustomerMsgNum();
    }

    @Override
    public void onSearchClick() {

    }

    @Override
    public void onAvatarClick() {
        if (UserConfig.currentUser == null) {
            startActivityOf(QuickLoginActivity.class);
        }
    }

    @Override
    public void onSettingClick() {
        startActivityOf(SettingActivity.class);
    }

    @Override
    public void onFoldersClick() {

    }

    @Override
    public void onDialogConfirmed(int requestCode) {
        if (requestCode == LOGIN_REQUEST_CODE) {
            startActivityOf(QuickLoginActivity.class);
        }
    }

    /**
     * 显示未读的客服消息数量，超过99显示为99+
     */
    public void updateCustomerMsgNum() {
        int num = SharedCustomerUtils.getUnreadMsgNum(getActivity());
        if (num <= 0) {
            customerMsgNumView.setVisibility(View.GONE);
        } else {
            customerMsgNumView.setText((num > 99 ? "99+" : num) + "");
            customerMsgNumView.setVisibility(View.VISIBLE);
        }
    }
}
