/*
 * Fetches the VIP catalogue with a blocking Retrofit call. When the response has state code 0 and
 * non-null data, stores the list in UserConfig.vipList and saves it as JSON through
 * SharedUtils.setVips.
 */
package cc.norsavio.lib.utils;

import android.content.Context;

import cc.norsavio.lib.bean.VipListsBean;
import cc.norsavio.lib.config.UserConfig;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class VipUtils {

    public static void fetchAndCacheVips(Context context, Call<VipListsBean> call) {
        if (call == null) return;
        try {
            // execute blocks until the response arrives, so this must not run on the main thread.
            Response<VipListsBean> response = call.execute();
            VipListsBean data = response.body();
            if (data != null && data.getStateCode() == 0 && data.getData() != null) {
                UserConfig.vipList = data.getData();
                if (context != null) {
                    SharedUtils.setVips(context, new Gson().toJson(data.getData()));
                }
            }
        } catch (IOException e) {
        }
    }
}
