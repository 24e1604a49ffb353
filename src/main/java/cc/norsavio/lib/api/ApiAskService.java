/*
 * Declares the Retrofit endpoints the app calls, each returning an unexecuted Call whose reply
 * body is read into the named bean. Relative paths resolve against the base URL that
 * BaseActivity.initView reads from SharedUtils when it builds this service; extractText instead
 * takes its whole address per call. Request data travels mostly as query maps the caller fills,
 * every endpoint under a verify path also takes a header map, and feedback is the only
 * form-encoded POST. Several operations share one update path and differ only in the parameters
 * sent and the bean the reply is read into.
 */
package cc.norsavio.lib.api;

import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.lib.bean.BannerListsBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.bean.CommonBean;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DeleteDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.DocListsBean;
import cc.norsavio.lib.bean.ExtractTextBean;
import cc.norsavio.lib.bean.FolderCreateBean;
import cc.norsavio.lib.bean.FolderDeleteBean;
import cc.norsavio.lib.bean.FolderListsBean;
import cc.norsavio.lib.bean.FolderUpdateBean;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.OrderDetailsBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.PayInfoBean;
import cc.norsavio.lib.bean.ProjectInfoBean;
import cc.norsavio.lib.bean.RecoverDocBean;
import cc.norsavio.lib.bean.SendCodeBean;
import cc.norsavio.lib.bean.TemplateDetailsBean;
import cc.norsavio.lib.bean.TemplateDownAddrBean;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.bean.TemplatePageDataBean;
import cc.norsavio.lib.bean.TemplatePageListsBean;
import cc.norsavio.lib.bean.TemplateThemeListsBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.bean.UserApplyDataBean;
import cc.norsavio.lib.bean.UserAuthCollectBean;
import cc.norsavio.lib.bean.UserLoginBean;
import cc.norsavio.lib.bean.UserRecordBean;
import cc.norsavio.lib.bean.UserRewardBean;
import cc.norsavio.lib.bean.VipListsBean;
import cc.norsavio.lib.bean.VipTypesBean;
import cc.norsavio.lib.bean.WithdrawBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Extending BaseApiAskService means the single service instance created in BaseActivity also
 * carries the parent's endpoints.
 */
public interface ApiAskService extends BaseApiAskService {
    @GET("cloud/v1/auth/user/binding")
    Call<UserLoginBean> binding(@QueryMap Map<String, String> params);

    @GET("api/v1/auth/user/collect")
    Call<UserAuthCollectBean> collect(@QueryMap Map<String, String> params);

    @GET("cloud/v1/auth/doc/create")
    Call<CreateDocBean> createDoc(@QueryMap Map<String, String> params);

    @GET("cloud/v1/auth/folder/create")
    Call<FolderCreateBean> createFolder(@Query("name") String name);

    /**
     * deleteDoc, recoverDoc and updateDoc all hit cloud/v1/auth/doc/update; which action happens
     * depends solely on the params the caller puts in the map.
     */
    @GET("cloud/v1/auth/doc/update")
    Call<DeleteDocBean> deleteDoc(@QueryMap Map<String, String> params);

    /**
     * deleteFolder and updateFolder share cloud/v1/auth/folder/update in the same way, so the map
     * contents select delete or rename-style updates.
     */
    @GET("cloud/v1/auth/folder/update")
    Call<FolderDeleteBean> deleteFolder(@QueryMap Map<String, String> params);

    @GET("api/v1/auth/user/login/exit")
    Call<CommonBean> exit();

    @POST
    Call<ExtractTextBean> extractText(@Url String url, @HeaderMap Map<String, String> headers, @Body Map<String, Object> body);

    @FormUrlEncoded
    @POST("api/v1/auth/user/feedback")
    Call<CommonBean> feedback(@FieldMap Map<String, String> fields);

    @GET("api/v1/banner/lists")
    Call<BannerListsBean> getBannerLists(@Query("ids") String ids);

    @GET("api/v1/category/lists")
    Call<CategoryListsBean> getCategoryLists(@Query("categoryId") int categoryId);

    /**
     * Looks up a document by numeric id on the authenticated API, unlike the overload below.
     */
    @GET("api/v1/auth/doc/details")
    Call<DocDetailsBean> getDocDetails(@Query("id") long id);

    /**
     * Builds doc/lists/{unionID}/{key} from its path arguments and returns a DocBean; Retrofit
     * drops the v query when version is null.
     */
    @GET("doc/lists/{unionID}/{key}")
    Call<DocBean> getDocDetails(@Path("unionID") String unionId, @Path("key") String key, @Query("v") Long version);

    @GET("api/v1/auth/doc/lists")
    Call<DocListsBean> getDocLists(@QueryMap Map<String, String> params);

    @GET("api/v1/auth/folder/lists")
    Call<FolderListsBean> getFolderLists();

    @GET("api/v1/order/details")
    Call<OrderDetailsBean> getOrderDetails(@QueryMap Map<String, String> params);

    /**
     * way and merchant are path segments, so one method serves every payment way and merchant
     * pair; orderQuery follows the same pattern under the cloud prefix.
     */
    @GET("api/v1/pay/{way}/{merchant}/info")
    Call<PayInfoBean> getPayInfo(@Path("way") String way, @Path("merchant") String merchant, @QueryMap Map<String, String> params);

    @GET("config/v1/project/info")
    Call<ProjectInfoBean> getProjectInfo(@Query("project") String project);

    /**
     * Fetches a static file named by key with a .JSON suffix; changing v changes the request URL
     * for the same key.
     */
    @GET("template/data/{key}.JSON")
    Call<TemplatePageDataBean> getTemplateData(@Path("key") String key, @Query("v") Long version);

    @GET("api/v1/template/details")
    Call<TemplateDetailsBean> getTemplateDetails(@Query("id") int id);

    @GET("api/v1/auth/template/down/addr")
    Call<TemplateDownAddrBean> getTemplateDownAddr(@Query("id") int id);

    @GET("api/v1/template/lists")
    Call<TemplateListsBean> getTemplateLists(@QueryMap Map<String, String> params);

    @GET("api/v1/verify/template/page/lists")
    Call<TemplatePageListsBean> getTemplatePageLists(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * The reply is read directly as a list of integers rather than wrapped in a bean.
     */
    @GET("template/lists/{id}.JSON")
    Call<List<Integer>> getTemplatePageNumbers(@Path("id") int id, @Query("v") Long version);

    @GET("api/v1/template/theme/lists")
    Call<TemplateThemeListsBean> getTemplateThemeLists();

    @GET("api/v1/vip/lists")
    Call<VipListsBean> getVipLists(@Query("types") String types);

    @GET("api/v1/vip/types")
    Call<VipTypesBean> getVipTypes();

    /**
     * login, register, session, start, syncLogin, binding and resetPwd all reply with
     * UserLoginBean, so callers can share one handler for the user they return.
     */
    @GET("cloud/v1/verify/user/login")
    Call<UserLoginBean> login(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("api/v1/verify/order/create")
    Call<OrderCreateBean> orderCreate(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("cloud/v1/pay/{way}/{merchant}/query")
    Call<OrderQueryBean> orderQuery(@Path("way") String way, @Path("merchant") String merchant, @QueryMap Map<String, String> params);

    @GET("api/v1/user/record")
    Call<UserRecordBean> record(@QueryMap Map<String, String> params);

    @GET("cloud/v1/auth/doc/update")
    Call<RecoverDocBean> recoverDoc(@QueryMap Map<String, String> params);

    @GET("cloud/v1/verify/user/register")
    Call<UserLoginBean> register(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("cloud/v1/auth/user/reset/pwd")
    Call<UserLoginBean> resetPwd(@QueryMap Map<String, String> params);

    @GET("cloud/v1/verify/user/reward")
    Call<UserRewardBean> reward(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("api/v1/verify/user/sms/send")
    Call<SendCodeBean> sendSms(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("cloud/v1/verify/user/session")
    Call<UserLoginBean> session(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("cloud/v1/verify/user/start")
    Call<UserLoginBean> start(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("cloud/v1/verify/user/sync/login")
    Call<UserLoginBean> syncLogin(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @GET("cloud/v1/auth/doc/update")
    Call<UpdateDocBean> updateDoc(@QueryMap Map<String, String> params);

    @GET("cloud/v1/auth/folder/update")
    Call<FolderUpdateBean> updateFolder(@QueryMap Map<String, String> params);

    @GET("api/v1/auth/user/apply")
    Call<UserApplyDataBean> userApply(@QueryMap Map<String, String> params);

    /**
     * Sends no parameters of its own, so anything identifying the user has to come from outside
     * this call.
     */
    @GET("cloud/v1/auth/user/withdraw")
    Call<WithdrawBean> withdraw();
}
