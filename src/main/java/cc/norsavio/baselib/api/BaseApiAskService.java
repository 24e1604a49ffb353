/*
 * Declares a Retrofit endpoint that posts a form-encoded report to cloud/v1/project/report/submit.
 * Callers supply the headers and fields, and the endpoint returns a Call for ReportSubmitBean.
 */
package cc.norsavio.baselib.api;

import cc.norsavio.baselib.bean.ReportSubmitBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface BaseApiAskService {

    @FormUrlEncoded
    @POST("cloud/v1/project/report/submit")
    Call<ReportSubmitBean> submitReceive(@HeaderMap Map<String,String> headerMap, @FieldMap Map<String, String> params);

}
