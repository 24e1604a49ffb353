/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method returns a Call that sends
 * nothing until it is executed or enqueued, and the response body is converted into the named
 * bean. Paths are relative to the base URL of the Retrofit instance that builds this interface,
 * and each {placeholder} is filled from the matching @Path argument. The requests cover OCR, user
 * login and sessions, orders, chapters and contents, templates and banners, account actions, raw
 * file fetches, and a project-scoped remote document service.
 */
package com.telririx.doclib.api;

import com.telririx.doclib.bean.AppInfoBean;
import com.telririx.doclib.bean.BannerListsBean;
import com.telririx.doclib.bean.CategoryListsBean;
import com.telririx.doclib.bean.ChapterDetailsBean;
import com.telririx.doclib.bean.ChaptersBean;
import com.telririx.doclib.bean.CommonBean;
import com.telririx.doclib.bean.ContentsListsBean;
import com.telririx.doclib.bean.CustomerListsBean;
import com.telririx.doclib.bean.DocRecordBean;
import com.telririx.doclib.bean.OcrBaiduWordsBean;
import com.telririx.doclib.bean.OcrRecordBean;
import com.telririx.doclib.bean.OcrScanNumBean;
import com.telririx.doclib.bean.OcrTokenInfoBean;
import com.telririx.doclib.bean.OrderCreateBean;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.bean.QiyuCustomerOnlineBean;
import com.telririx.doclib.bean.SheetDataBean;
import com.telririx.doclib.bean.TemplateDetailsBean;
import com.telririx.doclib.bean.TemplateDownUrlBean;
import com.telririx.doclib.bean.TemplateListsBean;
import com.telririx.doclib.bean.TemplateSelectBean;
import com.telririx.doclib.bean.UserLoginBean;
import com.telririx.doclib.bean.UserSessionBean;
import com.telririx.doclib.bean.VipListsBean;
import com.telririx.doclib.bean.WlBean;
import com.telririx.doclib.bean.WpsAccessTokenBean;
import com.telririx.doclib.bean.WpsAppDownloadUrlBean;
import com.telririx.doclib.bean.WpsAppFileLinkBean;
import com.telririx.doclib.bean.WpsCreateFileBean;
import com.telririx.doclib.bean.WpsRefreshAccessTokenBean;
import com.telririx.doclib.bean.WpsUploadCommitBean;
import com.telririx.doclib.bean.WpsUploadRequestBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiAskService {

    @GET("v1/ocr/token")
    Call<OcrTokenInfoBean> ocrToken();

    @FormUrlEncoded
    @POST("{path}")
    Call<OcrBaiduWordsBean> ocrDist(@Path("path") String path, @Query("access_token") String accessToken, @Field("image") String image);

    @GET("v1/ocr/record")
    Call<OcrRecordBean> ocrRecord(@QueryMap Map<String, String> map);

    @GET("v1/ocr/user/num")
    Call<OcrScanNumBean> ocrNum(@Query("code") String code);

    /**
     * {project} is replaced by the caller's project string, as in the user and remote-document
     * endpoints.
     */
    @GET("v1/vip/{project}/lists")
    Call<VipListsBean> viplists(@Path("project") String project);

    /**
     * A POST whose form body is built from the map, unlike userLogin, which sends its map as query
     * parameters on a GET.
     */
    @FormUrlEncoded
    @POST("v1/user/{project}/start")
    Call<UserLoginBean> userStart(@Path("project") String project, @FieldMap Map<String, String> map);

    @GET("v1/user/{project}/jqV2login")
    Call<UserLoginBean> userLogin(@Path("project") String project, @QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("v1/user/{project}/session")
    Call<UserSessionBean> userSession(@Path("project") String project, @FieldMap Map<String, String> map);

    /**
     * orderCreate and orderQuery both put payWay into the path, while orderStatus looks up an
     * order by its no alone.
     */
    @GET("v1/order/auth/{payWay}/create")
    Call<OrderCreateBean> orderCreate(@Path("payWay") String payWay, @QueryMap Map<String, String> map);


    @GET("v1/order/{payWay}/query")
    Call<OrderStatusBean> orderQuery(@Path("payWay") String payWay, @QueryMap Map<String, String> map);

    @GET("v1/order/status")
    Call<OrderStatusBean> orderStatus(@Query("no") String no);

    @GET("v1/chapter/me/lists")
    Call<ChaptersBean> getChapters(@QueryMap Map<String, String> map);

    @GET("v1/chapter/browse/details")
    Call<ChapterDetailsBean> browseDetails(@QueryMap Map<String, String> map);

    @GET("v1/doc/record")
    Call<DocRecordBean> handleRecord(@Query("type") String type);

    @GET("v1/category/lists")
    Call<CategoryListsBean> categoryLists();

    @GET("v1/contents/me/lists")
    Call<ContentsListsBean> contentsLists();

    @GET("v1/template/select/lists")
    Call<TemplateSelectBean> tempSelect(@QueryMap Map<String, String> map);

    /**
     * Int arguments such as bannerId and id are written into the query as their decimal string.
     */
    @GET("v1/banner/item/lists")
    Call<BannerListsBean> bannerLists(@Query("bannerId") int bannerId);

    @GET("v1/template/lists")
    Call<TemplateListsBean> templateLists(@QueryMap Map<String, String> map);

    @GET("v1/template/details")
    Call<TemplateDetailsBean> templatedetails(@Query("id") int id);

    @GET("v1/template/down/url")
    Call<TemplateDownUrlBean> templateDownUrl(@Query("id") int id);

    @GET("v1/template/norsavio/lists")
    Call<TemplateListsBean> templateNorsavioLists(@QueryMap Map<String, String> map);

    @GET("v1/template/norsavio/details")
    Call<TemplateDetailsBean> templateNorsavioDetails(@Query("id") int id);

    /**
     * Form-encoded POST: every map entry becomes a body field rather than a query parameter.
     */
    @FormUrlEncoded
    @POST("v1/auth/user/feedback")
    Call<CommonBean> feedback(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("v1/auth/user/binding")
    Call<CommonBean> userBinding(@FieldMap Map<String, String> map);

    @GET("v1/auth/user/quit")
    Call<CommonBean> userQuit();

    @GET("v1/auth/user/withdraw")
    Call<CommonBean> userWithdraw();

    @GET("v1/app/info")
    Call<AppInfoBean> appInfo(@Query("codeId") String codeId);

    @GET("v1/user/customer/lists")
    Call<CustomerListsBean> customerLists();

    @GET("v1/qiyu/online")
    Call<QiyuCustomerOnlineBean> customerOnline();

    /**
     * The entire relative path comes from fileName, and v is appended as a query value;
     * getFileHtml and getFileJson build the same URL and differ only in the bean the body is
     * parsed into.
     */
    @GET("{fileName}")
    Call<WlBean> getFileHtml(@Path("fileName") String fileName, @Query("v") long v);

    @GET("{fileName}")
    Call<SheetDataBean> getFileJson(@Path("fileName") String fileName, @Query("v") long v);

    /**
     * Prefixes filePath with l/ and returns the body as a String, which requires a converter that
     * can produce String.
     */
    @GET("l/{filePath}")
    Call<String> getUrlHtml(@Path("filePath") String filePath);

    /**
     * The token call takes a code and the refresh call takes a refresh_token, both scoped by
     * project.
     */
    @GET("v1/kdocs/{project}/token")
    Call<WpsAccessTokenBean> wpsAccessToken(@Path("project") String project, @Query("code") String code);

    @GET("v1/kdocs/{project}/refresh/token")
    Call<WpsRefreshAccessTokenBean> wpsRefreshToken(@Path("project") String project, @Query("refresh_token") String refreshToken);

    /**
     * These project-scoped calls pass every file parameter through the map, so callers set all the
     * keys the server needs.
     */
    @GET("v1/kdocs/{project}/upload/request")
    Call<WpsUploadRequestBean> wpsUploadRequest(@Path("project") String project, @QueryMap Map<String, String> map);

    @GET("v1/kdocs/{project}/upload/commit")
    Call<WpsUploadCommitBean> wpsUploadCommit(@Path("project") String project, @QueryMap Map<String, String> map);

    @GET("v1/kdocs/{project}/file/download/url")
    Call<WpsAppDownloadUrlBean> wpsFileDownload(@Path("project") String project, @QueryMap Map<String, String> map);

    @GET("v1/kdocs/{project}/file/create")
    Call<WpsCreateFileBean> wpsCreateFile(@Path("project") String project, @QueryMap Map<String, String> map);

    @GET("v1/kdocs/{project}/file/link")
    Call<WpsAppFileLinkBean> wpsFileLink(@Path("project") String project, @QueryMap Map<String, String> map);

    @GET("v1/kdocs/{project}/file/delete")
    Call<CommonBean> wpsFileDelete(@Path("project") String project, @QueryMap Map<String, String> map);

    /**
     * The error text travels in the URL's query string, since this GET has no body.
     */
    @GET("v1/census/err/txt/add")
    Call<CommonBean> addErrTxt(@QueryMap Map<String, String> map);
}
