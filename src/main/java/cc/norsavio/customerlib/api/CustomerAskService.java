package cc.norsavio.customerlib.api;

import cc.norsavio.customerlib.bean.QiyuCustomerOnlineBean;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Customer-service server (base SharedCustomerUtils.getBaseUrl).
 */
public interface CustomerAskService {

    /**
     * Whether a customer-service agent is online.
     */
    @GET("v1/qiyu/online")
    Call<QiyuCustomerOnlineBean> getCustomerOnline();
}
