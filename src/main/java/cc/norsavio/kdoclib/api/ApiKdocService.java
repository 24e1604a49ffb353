/*
 * Declares the Retrofit calls through which the app gets and refreshes an access token and
 * creates, uploads, links and downloads files; each method returns a Call that the caller must
 * execute or enqueue, and appId fills the {appid} path segment. Uploading takes three steps:
 * requestUpload yields the upload address and headers, KdocHttp.upload puts the file there, and
 * commitUpload sends the resulting SHA-1 and ETag.
 */
package cc.norsavio.kdoclib.api;

import cc.norsavio.kdoclib.bean.KdocCommitUploadBean;
import cc.norsavio.kdoclib.bean.KdocCreateFileBean;
import cc.norsavio.kdoclib.bean.KdocDownloadUrlBean;
import cc.norsavio.kdoclib.bean.KdocFileLinkBean;
import cc.norsavio.kdoclib.bean.KdocRefreshTokenBean;
import cc.norsavio.kdoclib.bean.KdocRequestUploadBean;
import cc.norsavio.kdoclib.bean.KdocTokenBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app server's relay to the cloud document open API (base SharedKdoctils.getBaseUrl). Every
 * call is a GET with its parameters in the query, because the client's interceptor replaces all
 * request headers.
 */
public interface ApiKdocService {

    /**
     * Exchanges an authorization code for the token set wrapped in KdocTokenBean.
     */
    @GET("v1/kdocs/{appid}/token")
    Call<KdocTokenBean> getToken(@Path("appid") String appId, @Query("code") String code);

    /**
     * Takes the refresh_token from an earlier token answer and returns a renewed token set.
     */
    @GET("v1/kdocs/{appid}/refresh/token")
    Call<KdocRefreshTokenBean> refreshToken(@Path("appid") String appId, @Query("refresh_token") String refreshToken);

    @GET("v1/kdocs/{appid}/file/create")
    Call<KdocCreateFileBean> createFile(@Path("appid") String appId, @QueryMap Map<String, String> map);

    @GET("v1/kdocs/{appid}/upload/request")
    Call<KdocRequestUploadBean> requestUpload(@Path("appid") String appId, @QueryMap Map<String, String> map);

    @GET("v1/kdocs/{appid}/upload/commit")
    Call<KdocCommitUploadBean> commitUpload(@Path("appid") String appId, @QueryMap Map<String, String> map);

    @GET("v1/kdocs/{appid}/file/link")
    Call<KdocFileLinkBean> getFileLink(@Path("appid") String appId, @QueryMap Map<String, String> map);

    @GET("v1/kdocs/{appid}/file/download/url")
    Call<KdocDownloadUrlBean> getDownloadUrl(@Path("appid") String appId, @QueryMap Map<String, String> map);
}
