/*
 * Declares the HTTP endpoints of the notes backend for Retrofit, which builds the implementation
 * at runtime and resolves each relative URL against the base URL its Retrofit instance was created
 * with. GET methods put their arguments in the query string, while @FormUrlEncoded POST methods
 * send @Field and @FieldMap values as an application/x-www-form-urlencoded body. @Path arguments
 * replace the matching {name} segment of the relative URL. Each method returns a Call that sends
 * nothing until execute() or enqueue() runs, and the response body is turned into the named bean
 * by the converter registered on that Retrofit instance.
 */
package org.privevio.lib.api;

import java.util.Map;

import org.privevio.lib.bean.AddContentsBean;
import org.privevio.lib.bean.AppInfoBean;
import org.privevio.lib.bean.ChapterDelBean;
import org.privevio.lib.bean.ChapterDestroyBean;
import org.privevio.lib.bean.ChapterDestroysBean;
import org.privevio.lib.bean.ChapterDetailsBean;
import org.privevio.lib.bean.ChapterExitsBean;
import org.privevio.lib.bean.ChapterLablesBean;
import org.privevio.lib.bean.ChapterMoveBean;
import org.privevio.lib.bean.ChapterRecoveryBean;
import org.privevio.lib.bean.ChapterRenameBean;
import org.privevio.lib.bean.ChapterSaveBean;
import org.privevio.lib.bean.ChapterSavesBean;
import org.privevio.lib.bean.ChapterSeeBean;
import org.privevio.lib.bean.ChaptersBean;
import org.privevio.lib.bean.CommonBean;
import org.privevio.lib.bean.ContentsListsBean;
import org.privevio.lib.bean.CreateChapterBean;
import org.privevio.lib.bean.CreateChaptersBean;
import org.privevio.lib.bean.DelContentsBean;
import org.privevio.lib.bean.EditChapterBean;
import org.privevio.lib.bean.EditRecordBean;
import org.privevio.lib.bean.LabelChaptersBean;
import org.privevio.lib.bean.LabelListsBean;
import org.privevio.lib.bean.NoteMsgListsBean;
import org.privevio.lib.bean.OcrBaiduWordsBean;
import org.privevio.lib.bean.OcrScanNumBean;
import org.privevio.lib.bean.OcrTokenDataBean;
import org.privevio.lib.bean.OrderCreateBean;
import org.privevio.lib.bean.OrderStatusBean;
import org.privevio.lib.bean.SaveContentsBean;
import org.privevio.lib.bean.UserLabelDelBean;
import org.privevio.lib.bean.UserLabelListsBean;
import org.privevio.lib.bean.UserLoginBean;
import org.privevio.lib.bean.UserSessionBean;
import org.privevio.lib.bean.UserStartBean;
import org.privevio.lib.bean.VipListsBean;
import org.privevio.lib.bean.WlBean;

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


    /**
     * The project argument fills the path, so project "abc" requests v1/user/abc/login, and each
     * map entry becomes its own query parameter.
     */
    @GET("v1/user/{project}/login")
    Call<UserLoginBean> userLogin(@Path("project") String project, @QueryMap Map<String, String> maps);

    /**
     * codeId is the only query parameter, so a null codeId requests v1/app/info with no query
     * string at all.
     */
    @GET("v1/app/info")
    Call<AppInfoBean> appInfo(@Query("codeId") String codeId);

    //创建目录
    @GET("v1/contents/add")
    Call<AddContentsBean> addContents(@Query("name") String noteBookName);

    //删除目录
    @GET("v1/contents/del")
    Call<DelContentsBean> delContents(@Query("id") long id);

    //保存目录
    @GET("v1/contents/save")
    Call<SaveContentsBean> saveContents(@QueryMap Map<String, String> maps);

    //获取个人目录信息
    @GET("v1/contents/me/lists")
    Call<ContentsListsBean> contentsLists(@Query("type") long type);

    //创建笔记
    @FormUrlEncoded
    @POST("v1/chapter/auth/create")
    Call<CreateChapterBean> noteCreate(@FieldMap Map<String, String> maps);

    //创建多条笔记
    @FormUrlEncoded
    @POST("v1/chapter/auth/creates")
    Call<CreateChaptersBean> noteCreates(@Field("noteJson") String noteJson);


    //存储图片标注记录
    @FormUrlEncoded
    @POST("v1/user/img/edit")
    Call<EditRecordBean> imgEditRecord(@FieldMap Map<String, String> maps);

    //保存笔记
    @FormUrlEncoded
    @POST("v1/chapter/auth/save")
    Call<ChapterSaveBean> noteSave(@FieldMap Map<String, String> maps);

    //保存多个笔记
    @FormUrlEncoded
    @POST("v1/chapter/auth/saves")
    Call<ChapterSavesBean> noteSaves(@Field("noteJson") String noteJson);

    //编辑笔记
    @GET("v1/chapter/auth/details")
    Call<EditChapterBean> editNoteDetails(@Query("id") long id);


    //笔记重命名
    @GET("v1/chapter/auth/rename")
    Call<ChapterRenameBean> noteRename(@Query("id") long id, @Query("title") String title);

    //笔记匹配是否有重名
    @GET("v1/chapter/auth/exits")
    Call<ChapterExitsBean> noteExits(@Query("id") long id);

    //笔记移动
    @GET("v1/chapter/auth/move")
    Call<ChapterMoveBean> noteMove(@Query("id") long id, @Query("contentsId") long contentsId);

    //笔记删除
    @GET("v1/chapter/auth/recycle")
    Call<ChapterDelBean> noteDel(@Query("id") long id);

    //恢复笔记
    @GET("v1/chapter/auth/recovery")
    Call<ChapterRecoveryBean> noteRecovery(@Query("id") long id);

    //clean物理删除笔记内容
    @GET("v1/chapter/auth/destroy")
    Call<ChapterDestroyBean> noteDestroy(@Query("id") long id);

    //批量物理删除笔记
    @FormUrlEncoded
    @POST("v1/chapter/auth/destroys")
    Call<ChapterDestroysBean> noteDestroys(@Field("noteJson") String noteJson);

    //设置笔记可见性
    @GET("v1/chapter/auth/see")
    Call<ChapterSeeBean> noteSee(@Query("id") long id, @Query("see") long see);

    //笔记标注
    @FormUrlEncoded
    @POST("v1/chapter/auth/label/save")
    Call<CommonBean> noteLableSave(@FieldMap Map<String, String> maps);

    //笔记标注列表
    @GET("v1/chapter/auth/label/lists")
    Call<ChapterLablesBean> noteLabels(@Query("id") long id);

    //批量植入label
    @FormUrlEncoded
    @POST("v1/label/user/save")
    Call<UserLabelListsBean> userLabelSave(@Field("labelIds") String labelIds);

    //用户选中标注列表
    @GET("v1/label/user/lists")
    Call<UserLabelListsBean> userLabelLists();

    //删除用户标注
    @GET("v1/label/user/del")
    Call<UserLabelDelBean> userLabelDel(@Query("labelId") int labelId);

    /**
     * rNum is a primitive int, so the query always carries a number; for example,
     * recoveryRecord(3) requests v1/note/recovery/record?rNum=3.
     */
    @GET("v1/note/recovery/record")
    Call<CommonBean> recoveryRecord(@Query("rNum") int rNum);

    //开始请求数据
    @FormUrlEncoded
    @POST("v1/user/start")
    Call<UserStartBean> userStart(@FieldMap Map<String, String> maps);

    //获取会话
    @FormUrlEncoded
    @POST("v1/user/session")
    Call<UserSessionBean> userSession(@FieldMap Map<String, String> maps);

    //标注标签列表
    @GET("v1/label/lists")
    Call<LabelListsBean> labelLists();

    /**
     * The relative URL is just the given file name, resolved against the base URL, with v appended
     * as a query parameter. For example, getFileHtml("a.html", 2) asks for a.html?v=2, and each
     * new v value yields a distinct URL.
     */
    @GET("{fileName}")
    Call<WlBean> getFileHtml(@Path("fileName") String fileName, @Query("v") long v);


    /**
     * Every filter comes from the map, so the caller decides which query parameters are sent.
     */
    @GET("v1/chapter/browse/details")
    Call<ChapterDetailsBean> browseDetails(@QueryMap Map<String, String> map);

    /**
     * The map entries go into the form body, not the URL.
     */
    @FormUrlEncoded
    @POST("v1/auth/user/binding")
    Call<CommonBean> userBinding(@FieldMap Map<String, String> map);

    /**
     * A bare GET with no parameters, so the request has no query string.
     */
    @GET("v1/auth/user/quit")
    Call<CommonBean> userQuit();

    /**
     * Sends the map as form fields, with the same body encoding as userBinding.
     */
    @FormUrlEncoded
    @POST("v1/auth/user/modify")
    Call<CommonBean> userModify(@FieldMap Map<String, String> map);

    //记录用户导出记录
    @GET("v1/chapter/export/record")
    Call<CommonBean> noteExport(@Query("id") long id, @Query("type") String type);

    /**
     * The map's entries travel as form fields in the request body.
     */
    @FormUrlEncoded
    @POST("v1/auth/user/feedback")
    Call<CommonBean> feedback(@FieldMap Map<String, String> map);

    /**
     * Like userQuit, this is a parameterless GET.
     */
    @GET("v1/auth/user/withdraw")
    Call<CommonBean> userWithdraw();

    /**
     * The form body is built from the map, and the reply is parsed as the generic CommonBean.
     */
    @FormUrlEncoded
    @POST("v1/qiniu/auth/record")
    Call<CommonBean> qiniuRecord(@FieldMap Map<String, String> map);

    /**
     * Uses the same body encoding as qiniuRecord, with the map supplying every field.
     */
    @FormUrlEncoded
    @POST("v1/qiniu/auth/remove")
    Call<CommonBean> qiniuRemove(@FieldMap Map<String, String> map);

    //会员列表
    @GET("v1/vip/lists")
    Call<VipListsBean> vipLists(@Query("type") int type);

    /**
     * payWay selects the path segment, so "x" gives v1/order/auth/x/create, and the map supplies
     * the query parameters.
     */
    @GET("v1/order/auth/{payWay}/create")
    Call<OrderCreateBean> orderCreate(@Path("payWay") String payWay, @QueryMap Map<String, String> map);

    /**
     * The order number is sent as the query parameter named no.
     */
    @GET("v1/order/status")
    Call<OrderStatusBean> orderStatus(@Query("no") String no);

    /**
     * Takes no arguments and yields an OcrTokenDataBean.
     */
    @GET("v1/ocr/token")
    Call<OcrTokenDataBean> ocrToken();

    /**
     * The whole relative URL comes from path, and the token is appended as the access_token query
     * parameter even though this is a POST. image is the only form field in the body, and form
     * encoding percent-escapes characters such as + or / inside it.
     */
    @FormUrlEncoded
    @POST("{path}")
    Call<OcrBaiduWordsBean> ocrDist(@Path("path") String path,
                                    @Query("access_token") String token,
                                    @Field("image") String image);

    /**
     * Every query parameter comes from the map.
     */
    @GET("v1/ocr/record")
    Call<CommonBean> ocrRecord(@QueryMap Map<String, String> map);

    /**
     * code is sent as the single query parameter.
     */
    @GET("v1/ocr/user/num")
    Call<OcrScanNumBean> ocrNum(@Query("code") String code);

    /**
     * Query parameters keep the argument order, so shareRecord(7, 1) requests
     * v1/chapter/share/record?id=7&type=1.
     */
    @GET("v1/chapter/share/record")
    Call<CommonBean> shareRecord(@Query("id") long id, @Query("type") int type);

    /**
     * Paging and filtering values, whatever the caller puts in the map, all become query
     * parameters.
     */
    @GET("v1/chapter/me/lists")
    Call<ChaptersBean> getChapters(@QueryMap Map<String, String> map);


    /**
     * Works like getChapters but targets the label list endpoint and parses the reply as a
     * LabelChaptersBean.
     */
    @GET("v1/chapter/auth/me/label/lists")
    Call<LabelChaptersBean> getLabelChapters(@QueryMap Map<String, String> map);

    /**
     * The message list query is built entirely from the map.
     */
    @GET("v1/auth/user/chapter/msg/lists")
    Call<NoteMsgListsBean> noteMsgs(@QueryMap Map<String, String> map);


    /**
     * Sends the single message id as the query parameter id.
     */
    @GET("v1/auth/user/chapter/msg/read")
    Call<CommonBean> noteMsgRead(@Query("id") long id);
}
