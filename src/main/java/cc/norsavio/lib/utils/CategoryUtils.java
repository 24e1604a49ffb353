/*
 * Runs a category-list request and caches a successful result both in UserConfig.categoryList and,
 * as Gson JSON, in shared preferences. A null call, a non-zero state code, null data or an
 * IOException leaves both untouched.
 */
package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.config.UserConfig;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;

/**
 * 分类 配置
 */
public class CategoryUtils {

    public static void fetchAndCacheCategories(Context context, Call<CategoryListsBean> categoryListsBeanCall) {
        if(categoryListsBeanCall == null) return;
        try {
            // execute() blocks, so this must run off the main thread, and a Call can be executed
            // only once.
            CategoryListsBean body = categoryListsBeanCall.execute().body();
            if (body != null && body.getStateCode() == 0 && body.getData() != null) {
                UserConfig.categoryList = body.getData();
                if (context != null) {
                    SharedUtils.setCategorys(context, new Gson().toJson(body.getData()));
                }
            }
        } catch (IOException e) {
        }
    }

}
