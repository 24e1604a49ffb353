/*
 * Static caches shared across the app: the signed-in user that BaseFragment reads for its token,
 * VIP entries, and the category list that CategoryUtils fills.
 */
package cc.norsavio.lib.config;

import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.bean.VipBean;

import java.util.List;

/**
 * 用户 配置
 */
public class UserConfig {

    /**
     * 当前用户信息缓存
     */
    public static UserBean currentUser;

    /**
     * vip 数据缓存
     */
    public static List<VipBean> vipList;

    /**
     * 分类 数据缓存
     */
    public static List<CategoryBean> categoryList;

    /**
     * 接口 请求成功的标识 stateCode = 0
     */
    public static final int stateSuccess = 0;

    public static final int defaultLimit = 900;

}
