/*
 * Bottom popup that draws a grid of share targets and, on a tap, sends the current ShareDataBean
 * through the WeChat, QQ or DingTalk SDK, or to the system share chooser. initPopupContent builds
 * a fixed icon list and lays it out four per row, tagging each cell with the icon's sortOrder.
 * onClick reads that tag to pick a branch, builds that SDK's message from shareData, and then
 * dismisses the popup. setupShareApis must run before the WeChat and DingTalk taps, because those
 * branches call wxApi and ddApi without creating them. The WeChat branches first load a thumbnail
 * through Glide and send only from the load callback.
 */
package cc.norsavio.sharelib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.norsavio.sharelib.R;
import cc.norsavio.sharelib.bean.ShareDataBean;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.sharelib.utils.ValidateUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lxj.xpopup.core.BottomPopupView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description：分享链接弹窗
 */
public class ShareLinkView extends BottomPopupView implements View.OnClickListener, IUiListener {

    public TextView titleView;
    public LinearLayout menuLayout;
    /**
     * Spacer below the menu; refreshMenu sets its height according to how many icons there are.
     */
    public View seizeView;
    /**
     * Created only in setupShareApis; the two WeChat branches call sendReq on it without a null
     * check.
     */
    public IWXAPI wxApi;
    /**
     * Created in setupShareApis, and created again by the QQ branches of onClick if it is still
     * null.
     */
    public Tencent tencent;
    /**
     * Created only in setupShareApis; the DingTalk branch calls isDDAppInstalled on it without a
     * null check.
     */
    public IDDShareApi ddApi;
    /**
     * Rebuilt on every initPopupContent; each entry's sortOrder becomes its cell's click tag.
     */
    public List<ShareIconBean> shareIcons;
    /**
     * While this is null, onClick returns at once and the popup stays open.
     */
    public ShareDataBean shareData;
    public String wxAppId;
    public String qqAppId;
    public String dingAppId;
    public String appName;
    /**
     * Affects only the chat share (tag 0); the timeline share always sends a webpage object.
     */
    public boolean isMiniProgram = false;
    /**
     * Read only when isMiniProgram is true, as the mini program's userName.
     */
    public String wxUserName;

    public ShareLinkView(@NonNull Context context) {
        super(context);
    }

    /**
     * The layout must contain tvShareTitle, llShareMenu and viewSeize, because initViews looks up
     * all three.
     */
    @Override
    public int getImplLayoutId() {
        return R.layout.share_link_view;
    }

    /**
     * 初始化
     */
    @Override
    public void initPopupContent() {
        // The icon list has to exist before initViews, because refreshMenu iterates shareIcons.
        super.initPopupContent();
        buildShareIcons(); // 创建默认菜单图标
        initViews(); // 初始化UI
    }

    /**
     * 创建默认菜单图标
     */
    private void buildShareIcons() {
        // The sortOrder values 0 to 4 and 999 are the exact tags that onClick branches on. An icon
        // added with any other value would only dismiss the popup when tapped.
        shareIcons = new ArrayList<>();

        ShareIconBean wxBean = new ShareIconBean();
        wxBean.setIconRes(R.mipmap.icon_share_wx);
        wxBean.setLabel("微信");
        wxBean.setSortOrder(0);
        shareIcons.add(wxBean);

        ShareIconBean wxCircleBean = new ShareIconBean();
        wxCircleBean.setIconRes(R.mipmap.icon_share_wxcircle);
        wxCircleBean.setLabel("朋友圈");
        wxCircleBean.setSortOrder(1);
        shareIcons.add(wxCircleBean);

        ShareIconBean qqBean = new ShareIconBean();
        qqBean.setIconRes(R.mipmap.icon_share_qq);
        qqBean.setLabel("QQ");
        qqBean.setSortOrder(2);
        shareIcons.add(qqBean);

        ShareIconBean zoneBean = new ShareIconBean();
        zoneBean.setIconRes(R.mipmap.icon_share_zone);
        zoneBean.setLabel("空间");
        zoneBean.setSortOrder(3);
        shareIcons.add(zoneBean);

        ShareIconBean dingBean = new ShareIconBean();
        dingBean.setIconRes(R.mipmap.icon_share_dingding);
        dingBean.setLabel("钉钉");
        dingBean.setSortOrder(4);
        shareIcons.add(dingBean);

        ShareIconBean moreBean = new ShareIconBean();
        moreBean.setIconRes(R.mipmap.icon_share_more);
        moreBean.setLabel("更多");
        moreBean.setSortOrder(999);
        shareIcons.add(moreBean);
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // Found views are kept in fields so that refreshMenu can rebuild the rows and resize the
        // spacer.
        titleView = findViewById(R.id.tvShareTitle);
        menuLayout = findViewById(R.id.llShareMenu);
        seizeView = findViewById(R.id.viewSeize);
        titleView.getPaint().setFakeBoldText(true); // 设置标题加粗
        refreshMenu(); // 刷新菜单
    }

    /**
     * 刷新菜单
     */
    private void refreshMenu() {
        // Guards against a call made before initViews has found the menu container.
        if (menuLayout == null) return;
        menuLayout.removeAllViews();

        // Any exception in the build is swallowed, which can leave the menu partly drawn.
        try {
            float size = DisplayUtils.dp2px(getContext(), 49); // 图标
            int size1 = shareIcons.size();

            // The constants -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Each item gets width 0
            // and weight 1, so the items in a row share its width equally.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(-1, -2);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, -2);
            itemParams.weight = 1;
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams((int) size, (int) size);
            ivParams.setMargins(0, 0, 0, (int) DisplayUtils.dp2px(getContext(), 8));

            LinearLayout mLayout = null;

            for (int i = 0; i < size1; i++) {
                // A new row starts at indices 0, 4, 8 and so on. Because index 0 always opens a
                // row, mLayout is never null when items are added to it.
                if (i % 4 == 0) { // 每行放4个
                    mLayout = new LinearLayout(getContext());
                    mLayout.setLayoutParams(mParams);
                    mLayout.setOrientation(LinearLayout.HORIZONTAL);
                    menuLayout.addView(mLayout);
                }

                LinearLayout itemLayout = new LinearLayout(getContext());
                itemLayout.setLayoutParams(itemParams);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                itemLayout.setBackgroundResource(R.drawable.btn_share_selector);
                mLayout.addView(itemLayout);

                ImageView mView = new ImageView(getContext());
                mView.setLayoutParams(ivParams);
                mView.setImageResource(shareIcons.get(i).getIconRes());
                mView.setBackgroundResource(R.drawable.share_gray_circle_border);
                itemLayout.addView(mView);

                TextView mTextView = new TextView(getContext());
                mTextView.setText(shareIcons.get(i).getLabel());
                mTextView.setTextSize(12.5f);
                mTextView.setTextColor(Color.parseColor("#666666"));
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setLetterSpacing(0.05f);
                itemLayout.addView(mTextView);

                itemLayout.setPadding(0, (int) DisplayUtils.dp2px(getContext(), 6), 0, (int) DisplayUtils.dp2px(getContext(), 8));
                // The sortOrder is stored as a boxed Integer; onClick unboxes it again with an
                // (int) cast.
                itemLayout.setTag(shareIcons.get(i).getSortOrder());
                itemLayout.setOnClickListener(this);
            }

            // Pads the last row so that its items keep a quarter of the width each. With six
            // icons, 6 % 4 = 2, so sizeRest is 2 and a blank view of weight 2 fills the missing
            // two slots.
            int sizeRest = 4 - size1 % 4;

            if (sizeRest > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2);
                params.weight = sizeRest;
                View mView = new LinearLayout(getContext());
                mView.setLayoutParams(params);
                mLayout.addView(mView);
            }

            // The spacer is 30dp tall when there are at least four icons and 33dp otherwise.
            LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(-1, (int) DisplayUtils.dp2px(getContext(),
                    size1 >= 4 ? 30 : 33));
            seizeView.setLayoutParams(pParams); // 占位视图
        } catch (Exception e) {
            // 空处理
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // With no share data a tap does nothing, and dismiss() below is skipped as well.
        if (shareData == null) return;

        if (v.getTag() != null) {
            final int type = (int) v.getTag(); // 获取分享类型
            // Tag 999 is the "more" entry. It shares plain text through the Android chooser
            // instead of calling an SDK.
            if (type == 999) { // 更多 ---------------------------------------

                try {
                    Intent mIntent = new Intent();
                    mIntent.setAction(Intent.ACTION_SEND);
                    mIntent.setType("text/html");
                    String title = TextUtils.isEmpty(shareData.getTitle()) ? "" : shareData.getTitle();
                    // Caps the title at its first 50 characters; a null or empty title becomes "".
                    if (title.length() > 50) title = title.substring(0, 50);
                    // The text is the page URL, then a fixed welcome phrase built around appName,
                    // then the trimmed title.
                    mIntent.putExtra(Intent.EXTRA_TEXT, shareData.getWebpageUrl() + "《欢迎使用" + appName + "》，点击链接浏览☞ " + title);
                    getContext().startActivity(Intent.createChooser(mIntent, "分享到")); // 打开系统弹窗
                } catch (Exception e) {
                    // 空处理
                }
            } else if (type == 0) { // 微信 ---------------------------------------

                // Checked against wxAppId; if the app is missing, only a toast is shown, and the
                // popup is still dismissed.
                if (ValidateUtils.isWeChatInstalled(getContext(), wxAppId)) { // 微信是否已安装
                    WXMediaMessage mediaMessage;
                    String shareImageUrl = shareData.getImageUrl();

                    if (isMiniProgram) { // 小程序
                        WXMiniProgramObject mpObject = new WXMiniProgramObject();
                        mpObject.webpageUrl = shareData.getWebpageUrl();
                        mpObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 正式版
                        mpObject.userName = wxUserName;
                        mpObject.path = shareData.getMiniProgramPath();
                        mediaMessage = new WXMediaMessage(mpObject);
                        // The mini program card takes its thumbnail from miniProgramImageUrl
                        // rather than imageUrl.
                        shareImageUrl = shareData.getMiniProgramImageUrl();
                    } else {
                        WXWebpageObject webpageObject = new WXWebpageObject();
                        webpageObject.webpageUrl = shareData.getWebpageUrl();
                        mediaMessage = new WXMediaMessage(webpageObject);
                    }

                    mediaMessage.title = shareData.getTitle();
                    mediaMessage.description = shareData.getDescription();

                    // 加载图片
                    final WXMediaMessage finalMediaMessage = mediaMessage;

                    // The load runs asynchronously. dismiss() at the end of onClick is reached
                    // once the load has been started, and the request itself is sent later from
                    // onResourceReady. A failed load shows a toast, and nothing is sent.
                    Glide.with(getContext()).asBitmap().load(shareImageUrl).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                // The whole loaded bitmap is encoded as JPEG at quality 90.
                                // Passing false leaves the bitmap unrecycled.
                                finalMediaMessage.thumbData = compressBitmap(resource, false);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The transaction prefix follows the message kind, for example
                                // "webpage" followed by the current millisecond count.
                                req.transaction = createTransaction(isMiniProgram ? "miniProgram" : "webpage");
                                req.message = finalMediaMessage;
                                // WXSceneSession sends to a single chat, whereas the timeline
                                // branch uses WXSceneTimeline.
                                req.scene = SendMessageToWX.Req.WXSceneSession; // 发送给朋友
                                wxApi.sendReq(req);
                            } else {
                                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // 空处理
                        }
                    });

                } else {
                    Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                }
            } else if (type == 1) { // 朋友圈 ---------------------------------------

                // The timeline branch ignores isMiniProgram and always wraps the page URL in a
                // WXWebpageObject.
                if (ValidateUtils.isWeChatInstalled(getContext(), wxAppId)) { // 微信是否已安装
                    WXWebpageObject mpObject = new WXWebpageObject();
                    mpObject.webpageUrl = shareData.getWebpageUrl();
                    WXMediaMessage mediaMessage = new WXMediaMessage(mpObject);
                    mediaMessage.title = shareData.getTitle();
                    mediaMessage.description = shareData.getDescription();

                    // 加载图片
                    final WXMediaMessage finalMediaMessage = mediaMessage;

                    Glide.with(getContext()).asBitmap().load(shareData.getImageUrl()).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                finalMediaMessage.thumbData = compressBitmap(resource, false);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = createTransaction("webpage");
                                req.message = finalMediaMessage;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送到朋友圈
                                wxApi.sendReq(req);
                            } else {
                                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // 空处理
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                }
            } else if (type == 2) { // QQ ---------------------------------------

                // The same params are passed to shareToQQ in both arms. getContext() must be an
                // Activity, because it is cast. This view is passed as the IUiListener, whose
                // callbacks are empty.
                if (ValidateUtils.isQqInstalled(getContext(), qqAppId)) { // QQ是否已安装
                    final Bundle params = new Bundle();
                    params.putString("title", shareData.getTitle());
                    params.putString("targetUrl", shareData.getWebpageUrl());
                    params.putString("summary", shareData.getDescription());
                    params.putString("imageUrl", shareData.getImageUrl());
                    params.putString("appName", appName);
                    params.putInt("req_type", 1);

                    if (tencent != null) {
                        tencent.shareToQQ((Activity) getContext(), params, this);
                    } else {
                        // This lazy creation covers the case where setupShareApis never ran. If
                        // qqAppId is also unset, it is null at this point.
                        tencent = Tencent.createInstance(qqAppId, getContext());
                        tencent.shareToQQ((Activity) getContext(), params, this);
                    }
                } else {
                    Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                }
            } else if (type == 3) { // QQ空间 ---------------------------------------

                if (ValidateUtils.isQqInstalled(getContext(), qqAppId)) { // QQ是否已安装
                    final Bundle params = new Bundle();
                    params.putString("title", shareData.getTitle());
                    params.putString("targetUrl", shareData.getWebpageUrl());
                    params.putString("summary", shareData.getDescription());
                    params.putString("imageUrl", shareData.getImageUrl());
                    params.putString("appName", appName);
                    params.putInt("req_type", 1);
                    // The only difference from the QQ chat branch is this extra "cflag" entry.
                    params.putInt("cflag", 1);

                    if (tencent != null) {
                        tencent.shareToQQ((Activity) getContext(), params, this);
                    } else {
                        tencent = Tencent.createInstance(qqAppId, getContext());
                        tencent.shareToQQ((Activity) getContext(), params, this);
                    }
                } else {
                    Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                }
            } else if (type == 4) { // 钉钉 ---------------------------------------

                // The thumbnail is handed to DingTalk as a URL through mThumbUrl, so this branch
                // loads no bitmap and sends at once.
                if (ddApi.isDDAppInstalled()) { // 钉钉是否已安装
                    // 初始化一个钉钉网页对象
                    DDWebpageMessage webpageObject = new DDWebpageMessage();
                    webpageObject.mUrl = shareData.getWebpageUrl(); // 分享链接地址

                    DDMediaMessage msgMessage = new DDMediaMessage();
                    msgMessage.mMediaObject = webpageObject;
                    msgMessage.mTitle = shareData.getTitle(); // 分享标题
                    msgMessage.mContent = shareData.getDescription(); // 分享内容
                    msgMessage.mThumbUrl = shareData.getImageUrl(); // 分享图片地址

                    // 构造一个Req
                    SendMessageToDD.Req req = new SendMessageToDD.Req();
                    req.mMediaMessage = msgMessage;
                    ddApi.sendReq(req); // 调用分享接口
                } else {
                    Toast.makeText(getContext(), "未安装钉钉", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Every tap that passed the shareData check ends here, whether the share was sent, is
        // still loading, or failed with a toast.
        dismiss();
    }

    /**
     * 获取指定Bitmap对象的字节
     *
     * @param bmp       bitmap对象
     * @param needRecycle 是否需要回收
     * @return 字节
     */
    public final byte[] compressBitmap(Bitmap bmp, boolean needRecycle) {
        // Builds a thumbnail payload for WXMediaMessage.thumbData. The stream grows as needed, so
        // the size of the result depends on the bitmap and on the quality setting.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);

        if (needRecycle) {
            // Recycling happens only after compress has written every byte, so the array built
            // below is complete.
            bmp.recycle();
        }

        byte[] result = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 创建事务
     */
    public static String createTransaction(String type) {
        // Appends the current millisecond count to the type, or returns the count alone when the
        // type is null, so two shares made in different milliseconds get different IDs.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 初始化分享API
     */
    public void setupShareApis(String wxAppId, String qqAppId, String dingAppId, String appName, boolean isMiniProgram, String wxUserName) {
        // All three IDs must be non-empty. If any one is missing, the whole call is ignored,
        // including appName, isMiniProgram and wxUserName.
        if (!TextUtils.isEmpty(wxAppId) && !TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(dingAppId)) {
            this.wxAppId = wxAppId;
            this.qqAppId = qqAppId;
            this.dingAppId = dingAppId;
            // A null or empty appName is stored as "" so that the chooser text does not read
            // "null".
            this.appName = TextUtils.isEmpty(appName) ? "" : appName;
            this.isMiniProgram = isMiniProgram;
            this.wxUserName = wxUserName;

            wxApi = WXAPIFactory.createWXAPI(getContext(), wxAppId, true); // 微信
            tencent = Tencent.createInstance(qqAppId, getContext()); // QQ
            // The DingTalk API is created with false as its last argument, while the WeChat API
            // gets true.
            ddApi = DDShareApiFactory.createDDShareApi(getContext(), dingAppId, false); // 钉钉
        }
    }

    /**
     * 设置分享数据
     */
    public void setShareData(ShareDataBean shareData) {
        // A null argument is ignored, so earlier data stays in place and onClick keeps working.
        if (shareData == null) return;
        this.shareData = shareData;
    }

    /**
     * The QQ share results, whether success, error, cancel or warning, are received here and
     * ignored.
     */
    @Override
    public void onComplete(Object o) {

    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int i) {

    }

}
