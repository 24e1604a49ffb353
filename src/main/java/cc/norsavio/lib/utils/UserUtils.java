/*
 * Matches the current user's membership records against the VIP catalogue in UserConfig.vipList,
 * which VipUtils fills, and against the tag-to-type map from SharedUtils.getVipTypes.
 * getBestVipMap keeps the unexpired records whose catalogue type is listed for a tag.
 * getVipPeriodName turns a validity length in seconds into a period label.
 */
package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.lib.bean.UserVipBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.utilslib.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户会员工具
 */
public class UserUtils {

    /**
     * Returns the first record, in list order, whose endTime is after the current time in seconds;
     * this need not be the record that ends latest. UserConfig.currentUser must be non-null
     * because it is read without a check.
     */
    public static UserVipBean getActiveUserVip() {
        if (UserConfig.currentUser.getVips() != null && UserConfig.currentUser.getVips().size() > 0) {
            for (UserVipBean userVip : UserConfig.currentUser.getVips()) {
                // The comparison is strict, so a record ending exactly at the current second
                // counts as expired.
                if (userVip != null && userVip.getEndTime() > TimeUtils.currentTimeSeconds()) {
                    return userVip;
                }
            }
        }
        return null;
    }

    /**
     * 获取用户最新会员
     */
    public static Map getBestVipMap(Context context, Integer tag) {
        if (context == null || tag == null) {
            return null;
        }
        Map<Integer, List<Integer>> vipTypes = SharedUtils.getVipTypes(context);
        if (vipTypes != null && vipTypes.containsKey(tag)) {
            List<Integer> vipTags = vipTypes.get(tag);
            if (vipTags == null || vipTags.size() == 0) {
                return null;
            }
            // Both keys are always present in the returned map, holding null when no unexpired
            // record matches the tag's types. The method returns null instead only when the tag is
            // unknown or its type list is empty.
            Map vipMap = new HashMap();
            vipMap.put("userVip", null);
            vipMap.put("vip", null);
            if (UserConfig.currentUser != null && UserConfig.currentUser.getVips() != null && UserConfig.currentUser.getVips().size() > 0) {
                for (int i = 0, len = UserConfig.currentUser.getVips().size(); i < len; i++) {
                    if (UserConfig.currentUser.getVips().get(i).getEndTime() <= TimeUtils.currentTimeSeconds()) {
                        continue;
                    }
                    VipBean vipItem = getVipById(context, UserConfig.currentUser.getVips().get(i).getVipId());
                    // Skips records whose vipId is not in UserConfig.vipList, and records whose
                    // catalogue type is not listed for the tag.
                    if (vipItem == null || !vipTags.contains(vipItem.getType())) {
                        continue;
                    }
                    if (vipMap.get("userVip") == null) {
                        vipMap.put("userVip", UserConfig.currentUser.getVips().get(i));
                    } else {
                        if (((UserVipBean) vipMap.get("userVip")).getEndTime() < UserConfig.currentUser.getVips().get(i).getEndTime()) {
                            vipMap.put("userVip", UserConfig.currentUser.getVips().get(i));
                        }
                    }
                    if (vipMap.get("vip") == null) {
                        vipMap.put("vip", vipItem);
                    } else {
                        // This pick is independent of userVip. "vip" holds the matching catalogue
                        // entry with the longest validity, which may belong to a different record
                        // than the one with the latest endTime.
                        if (((VipBean) vipMap.get("vip")).getVaildTime() < vipItem.getVaildTime()) {
                            vipMap.put("vip", vipItem);
                        }
                    }
                }
            }
            return vipMap;
        }
        return null;
    }

    public static VipBean getVipById(Context context, Integer vipId) {
        if (context == null || vipId == null) {
            return null;
        }
        if (UserConfig.vipList != null && UserConfig.vipList.size() > 0) {
            for (int i = 0, len = UserConfig.vipList.size(); i < len; i++) {
                if (UserConfig.vipList.get(i).getId() == vipId.intValue()) {
                    return UserConfig.vipList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 获取会员周期名称
     */
    public static String getVipPeriodName(VipBean vip) {
        if (vip == null) {
            return "";
        }
        // 有效期以秒计
        if (vip.getVaildTime() <= 2678400L) {
            return "月度";
        } else if (vip.getVaildTime() <= 11383200L) {
            return "季度";
        } else if (vip.getVaildTime() <= 16070400L) {
            return "半年";
        } else if (vip.getVaildTime() < 948672000L) {
            return "年度";
        } else {
            return "永久";
        }
    }

}
