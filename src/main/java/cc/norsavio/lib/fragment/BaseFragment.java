/*
 * Extends the base fragment with the app's token lookup, API setup and a response check. getToken
 * prefers the cached user and falls back to the stored user JSON. Each response is inspected off
 * the calling thread, and a session-expiry code becomes an EventBus message.
 */
package cc.norsavio.lib.fragment;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import cc.norsavio.baselib.event.ExpiredEventMsg;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 基类 抽出 retrofit 数据请求
 */
public abstract class BaseFragment<T> extends cc.norsavio.baselib.fragment.BaseFragment {

    public LinearLayoutManager layoutManager;

    @Override
    public String getToken() {
        UserBean user = UserConfig.currentUser;
        String token = user != null ? user.getToken() : "";
        UserBean currentUser = UserConfig.currentUser;
        if(currentUser == null || TextUtils.isEmpty(currentUser.getToken())){
            String userJson = SharedUtils.getUserInfo(getActivity());
            if(!TextUtils.isEmpty(userJson)){
                try {
                    JSONObject userObj = new JSONObject(userJson);
                    // The stored token is used only when both keys exist and isQuit is false;
                    // otherwise, or on a parse error, the earlier value (empty string, or the
                    // cached user's own token) is returned.
                    if(userObj.has("token") && userObj.has("isQuit")) {
                        if(!userObj.getBoolean("isQuit"))
                            token = userObj.getString("token");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return token;
    }

    @Override
    public void initApi() {
        // 创建 Api
        secondApiService = createApi(SharedUtils.getBaseUrl(getActivity()), ApiAskService.class, true);
    }

    @Override
    public void onResponseReceived(Response response) {
        // Each response gets a new thread, so the Gson round trip stays off the calling thread; a
        // null body serializes to the literal null, which JSONObject rejects and the catch
        // absorbs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // check response invalid
                    JSONObject json = new JSONObject(new Gson().toJson(response.body()));
                    if(json.has("stateCode")){
                        int stateCode = json.getInt("stateCode");
                        if(stateCode == 60009) {
                            ExpiredEventMsg msg = new ExpiredEventMsg();
                            msg.setType(ExpiredEventMsg.Type.USER);
                            // The event is posted from the worker thread, so subscribers using the
                            // default thread mode run there too.
                            EventBus.getDefault().post(msg);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
