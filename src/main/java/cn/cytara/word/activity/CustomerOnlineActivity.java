/*
 * Fills the fields the base online-customer screen displays: user identity, app info, the ICP
 * value and a list of key/val rows describing the signed-in user. A signed-in user's id is an MD5
 * of the package name plus the unionid; a guest uses a code id from shared storage. Membership
 * rows follow one of two paths, depending on whether the VIP catalog in UserConfig.vipList is
 * available. Recharge and usage counts come from the user's VIP entries and from RecordUtils
 * records. handleAippt and handleAitools open a store page for an id parsed out of a chat message.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cc.norsavio.customerlib.activity.BaseCustomerOnlineActivity;
import cc.norsavio.lib.bean.RecordBean;
import cc.norsavio.lib.bean.UserVipBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.TimeUtils;

import cn.cytara.word.R;
import cn.cytara.word.utils.RecordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerOnlineActivity extends BaseCustomerOnlineActivity {

    @Override
    public void initContent() {
        // 配置
        if (null == UserConfig.vipList) {
            // Loaded from shared storage only when absent; if it is still null, the membership
            // section below uses the fallback path.
            UserConfig.vipList = SharedUtils.getVips(CustomerOnlineActivity.this);
        }
        // 设置进度条颜色
        setProgressColors(-1, ContextCompat.getColor(CustomerOnlineActivity.this, R.color.tab_press));
        // 设置标题栏
        topTitleView.setTitleBold();
        topTitleView.setAppTitleSize(19);
        // 62 dp converted to pixels, used for both size arguments of the title alignment.
        int topIconSize = (int)DisplayUtils.dp2px(CustomerOnlineActivity.this, 62f);
        topTitleView.setTitleAlignment(15, topIconSize, topIconSize);
        if (UserConfig.currentUser != null) {
            userName = UserConfig.currentUser.getNickname();
            // Because the package name is part of the hashed input, the same unionid yields a
            // different id in each app package.
            userId = MD5Utils.md5(getPackageName() + UserConfig.currentUser.getUnionid());
            if (UserConfig.currentUser.getInfo() != null && !TextUtils.isEmpty(UserConfig.currentUser.getInfo().getImgUrl())) {
                avatarUrl = UserConfig.currentUser.getInfo().getImgUrl();
            }
        } else {
            userId = SharedUtils.getCodeId(CustomerOnlineActivity.this);
        }
        // Also reused below as the app icon URL in appInfoMap.
        picture = SharedUtils.getApplogoUrl(CustomerOnlineActivity.this);
        appName = getString(R.string.app_name) + "HW";
        if (UserConfig.currentUser != null) {
            // Rows are built only for a signed-in user; a guest gets no user info rows here.
            userInfoList = new ArrayList<>();
            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("key", "昵称");
            itemMap.put("val", UserConfig.currentUser.getNickname());
            userInfoList.add(itemMap);
            itemMap = new HashMap<>();
            itemMap.put("key", "手机号");
            // An empty string is shown when there is no binding or no mobile number.
            itemMap.put("val", (UserConfig.currentUser.getBinding() != null && !TextUtils.isEmpty(UserConfig.currentUser.getBinding().getMobile())) ? UserConfig.currentUser.getBinding().getMobile() : "");
            userInfoList.add(itemMap);
            if (UserConfig.currentUser.getVips() != null) {
                UserVipBean bestVipBean = null;
                // Without the VIP catalog, membership is judged from the user's own VIP entries
                // alone.
                if(UserConfig.vipList == null){
                    itemMap = new HashMap<>();
                    itemMap.put("key", "会员");
                    for (UserVipBean userVipBean : UserConfig.currentUser.getVips()) {
                        if(null != userVipBean) {
                            // Keeps the entry with the latest end time among those ending after
                            // now, in seconds. With end times 100, 500 and 900 at now = 600, the
                            // 900 entry wins; at now = 1000 none qualifies.
                            if(userVipBean.getEndTime() > TimeUtils.currentTimeSeconds() && (bestVipBean == null || bestVipBean.getEndTime() < userVipBean.getEndTime())) {
                                bestVipBean = userVipBean;
                            }
                        }
                    }
                    // With no unexpired entry, the expired label is shown and no expiry row is
                    // added.
                    itemMap.put("val", null != bestVipBean ? "会员用户" : "到期用户");
                    userInfoList.add(itemMap);
                    if(null != bestVipBean) {
                        itemMap = new HashMap<>();
                        itemMap.put("key", "到期");
                        itemMap.put("val", TimeUtils.formatSeconds(bestVipBean.getEndTime(), CommonConfig.dateFormat));
                        userInfoList.add(itemMap);
                    }
                } else {
                    Boolean isMember = Boolean.FALSE;
                    // A result counts as a membership only when both "userVip" and "vip" are
                    // present and non-null. The tagShare lookup adds the ordinary-member rows and
                    // the tagRestore lookup the AI-member rows, so both sets of three rows can
                    // appear.
                    Map cloudVipBeanMap = UserUtils.getBestVipMap(CustomerOnlineActivity.this, CommonConfig.tagShare);
                    if (null != cloudVipBeanMap && cloudVipBeanMap.containsKey("userVip") && null != cloudVipBeanMap.get("userVip")
                            && cloudVipBeanMap.containsKey("vip") && null != cloudVipBeanMap.get("vip")) {
                        isMember = Boolean.TRUE;
                        itemMap = new HashMap<>();
                        itemMap.put("key", "会员");
                        itemMap.put("val", "普通会员");
                        userInfoList.add(itemMap);
                        VipBean vipBean = (VipBean) cloudVipBeanMap.get("vip");
                        itemMap = new HashMap<>();
                        itemMap.put("key", "类型");
                        itemMap.put("val", UserUtils.getVipPeriodName(vipBean));
                        userInfoList.add(itemMap);
                        UserVipBean userVipBean = (UserVipBean) cloudVipBeanMap.get("userVip");
                        itemMap = new HashMap<>();
                        itemMap.put("key", "到期");
                        itemMap.put("val", TimeUtils.formatSeconds(userVipBean.getEndTime(), CommonConfig.dateFormat));
                        userInfoList.add(itemMap);
                    }
                    cloudVipBeanMap = UserUtils.getBestVipMap(CustomerOnlineActivity.this, CommonConfig.tagRestore);
                    if (null != cloudVipBeanMap && cloudVipBeanMap.containsKey("userVip") && null != cloudVipBeanMap.get("userVip")
                            && cloudVipBeanMap.containsKey("vip") && null != cloudVipBeanMap.get("vip")) {
                        isMember = Boolean.TRUE;
                        itemMap = new HashMap<>();
                        itemMap.put("key", "会员");
                        itemMap.put("val", "AI会员");
                        userInfoList.add(itemMap);
                        VipBean vipBean = (VipBean) cloudVipBeanMap.get("vip");
                        itemMap = new HashMap<>();
                        itemMap.put("key", "类型");
                        itemMap.put("val", UserUtils.getVipPeriodName(vipBean));
                        userInfoList.add(itemMap);
                        UserVipBean userVipBean = (UserVipBean) cloudVipBeanMap.get("userVip");
                        itemMap = new HashMap<>();
                        itemMap.put("key", "到期");
                        itemMap.put("val", TimeUtils.formatSeconds(userVipBean.getEndTime(), CommonConfig.dateFormat));
                        userInfoList.add(itemMap);
                    }
                    // Reached when neither lookup found a membership; a single expired row is
                    // added.
                    if (!isMember) {
                        itemMap = new HashMap<>();
                        itemMap.put("key", "会员");
                        itemMap.put("val", "到期用户");
                        userInfoList.add(itemMap);
                    }
                }
                // 充值
                itemMap = new HashMap<>();
                itemMap.put("key", "充值");
                // Counts every VIP entry, expired ones included; three entries give "3次".
                itemMap.put("val", UserConfig.currentUser.getVips().size() + "次");
                userInfoList.add(itemMap);
                // AI
                List<RecordBean> recordBeanList = RecordUtils.getRecords(CustomerOnlineActivity.this, "ai");
                itemMap = new HashMap<>();
                itemMap.put("key", "AI");
                // Shows the record count plus the formatted timestamp of the last list element,
                // e.g. five records give "5次（date）"; a null or empty list gives "0次". The rows
                // below use the same format.
                itemMap.put("val", (recordBeanList != null && recordBeanList.size() > 0) ? (recordBeanList.size() + "次（" + TimeUtils.formatSeconds(recordBeanList.get(recordBeanList.size() - 1).getTimestamp(), CommonConfig.dateFormat) + "）") : "0次");
                userInfoList.add(itemMap);
                // 分享
                recordBeanList = RecordUtils.getRecords(CustomerOnlineActivity.this, "share");
                itemMap = new HashMap<>();
                itemMap.put("key", "分享");
                itemMap.put("val", (recordBeanList != null && recordBeanList.size() > 0) ? (recordBeanList.size() + "次（" + TimeUtils.formatSeconds(recordBeanList.get(recordBeanList.size() - 1).getTimestamp(), CommonConfig.dateFormat) + "）") : "0次");
                userInfoList.add(itemMap);
                // 历史
                recordBeanList = RecordUtils.getRecords(CustomerOnlineActivity.this, "history");
                itemMap = new HashMap<>();
                itemMap.put("key", "历史");
                itemMap.put("val", (recordBeanList != null && recordBeanList.size() > 0) ? (recordBeanList.size() + "次（" + TimeUtils.formatSeconds(recordBeanList.get(recordBeanList.size() - 1).getTimestamp(), CommonConfig.dateFormat) + "）") : "0次");
                userInfoList.add(itemMap);
                // 模板
                recordBeanList = RecordUtils.getRecords(CustomerOnlineActivity.this, "template");
                itemMap = new HashMap<>();
                itemMap.put("key", "模板");
                itemMap.put("val", (recordBeanList != null && recordBeanList.size() > 0) ? (recordBeanList.size() + "次（" + TimeUtils.formatSeconds(recordBeanList.get(recordBeanList.size() - 1).getTimestamp(), CommonConfig.dateFormat) + "）") : "0次");
                userInfoList.add(itemMap);
                // 导入
                recordBeanList = RecordUtils.getRecords(CustomerOnlineActivity.this, "import");
                itemMap = new HashMap<>();
                itemMap.put("key", "导入");
                itemMap.put("val", (recordBeanList != null && recordBeanList.size() > 0) ? (recordBeanList.size() + "次（" + TimeUtils.formatSeconds(recordBeanList.get(recordBeanList.size() - 1).getTimestamp(), CommonConfig.dateFormat) + "）") : "0次");
                userInfoList.add(itemMap);
            } else {
                itemMap = new HashMap<>();
                itemMap.put("key", "会员");
                itemMap.put("val", "普通用户");
                userInfoList.add(itemMap);
            }
        }
        // APP信息
        appInfoMap = new HashMap<>();
        appInfoMap.put("iconUrl", picture);
        appInfoMap.put("name", getString(R.string.app_name));
        appInfoMap.put("desc", "青禾办公，智能办公助手");
        appInfoMap.put("version", "v " + ProjectConfig.appVersion);
        icpInfoMap = new HashMap<>();
        icpInfoMap.put("icp", SharedUtils.getAppIcp(CustomerOnlineActivity.this));
    }

    @Override
    public void handleAippt(String message) {
        // 跳转应用商店
        if (TextUtils.isEmpty(message) || message.toLowerCase().endsWith("package") || message.toLowerCase().endsWith(getPackageName()) || message.indexOf("id=") < 0 || message.endsWith("id=")) {
            return;
        }
        // The id is taken after the last "id=", so "...?id=com.example.app" opens the store page
        // for "com.example.app".
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + message.substring(message.lastIndexOf("id=") + "id=".length())));
        startActivity(intent);
    }

    @Override
    public void handleAitools(String message) {
        // 跳转应用商店
        if (TextUtils.isEmpty(message) || message.toLowerCase().endsWith("package") || message.toLowerCase().endsWith(getPackageName()) || message.indexOf("id=") < 0 || message.endsWith("id=")) {
            return;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + message.substring(message.lastIndexOf("id=") + "id=".length())));
        startActivity(intent);
    }

}
