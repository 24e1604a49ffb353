/*
 * Bottom popup that shares a title, description, link and image to QQ, Qzone, a WeChat chat or
 * WeChat Moments. Callers set ShareData, and optionally an IUiListener, before the user taps,
 * because onClick reads both at click time. The QQ and Qzone paths hand the Tencent SDK a Bundle
 * that carries the image as a URL. The WeChat paths first load the image with Glide, shrink it to
 * a thumbnail and send a webpage message through a WeChat API object shared by all instances.
 * Views are looked up and wired in initPopupContent.
 */
package cn.cytara.word.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cytara.word.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.doclib.utils.ValidateUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

public class ShareBottomView extends BottomPopupView implements View.OnClickListener
{
    /**
     * Replaced with a new Bundle on each QQ or Qzone share and left in place afterwards.
     */
    public Bundle param;

    /**
     * Stays null until setShareData is called; while it is null, every share branch returns
     * without doing anything, not even dismissing the popup.
     */
    private ShareData shareData;

    private TextView tvQQ;
    private TextView tvQzone;
    private TextView tvShareWeixin;
    private TextView tvShareWeixinCircle;
    private TextView tvCancel;
    private TextView tvTitle;

    /**
     * Passed to the Tencent SDK as the result callback for QQ and Qzone shares; the WeChat paths
     * do not use it.
     */
    private IUiListener iUiListener;

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    public void setIUiListener(IUiListener iUiListener) {
        this.iUiListener = iUiListener;
    }

    /**
     * Inner, non-static class, so creating one needs an existing ShareBottomView instance, as in
     * view.new ShareData(). Its fields are plain values read once per share, and the login flag is
     * stored but never read in this class.
     */
    public class ShareData {
        private String title;
        private String desc;
        private String url;
        private String img;

        private boolean login;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public boolean isLogin() {
            return login;
        }

        public void setLogin(boolean login) {
            this.login = login;
        }
    }

    /**
     * Created per popup in the constructor; onClick recreates it if it has been set to null.
     */
    public Tencent mTencent;
    // longest side of the share thumbnail, in pixels
    private int MAX_SIZE = 150;
    private String APP_NAME = "示例应用";
    /**
     * Static, so it is created and registered with the first popup's context and then reused by
     * every later instance in the process.
     */
    private static IWXAPI wxApi;

    public ShareBottomView(@NonNull Context context) {
        super(context);

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    @Override
    protected void initPopupContent() {
        // Listeners need the views, so assignViews must run before setListener.
        super.initPopupContent();

        assignViews();
        setListener();
    }

    private void setListener() {
        tvQQ.setOnClickListener(this);
        tvQzone.setOnClickListener(this);
        tvShareWeixin.setOnClickListener(this);
        tvShareWeixinCircle.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void assignViews() {
        tvQQ = (TextView) findViewById(R.id.tvQQ);
        tvQzone = (TextView) findViewById(R.id.tvQzone);
        tvShareWeixin = (TextView) findViewById(R.id.tvShareWeixin);
        tvShareWeixinCircle = (TextView) findViewById(R.id.tvShareWeixinCircle);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        // tvTitle is found but is given no text or listener here.
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                dismiss();
                break;
            case R.id.tvQQ:
                {
                    if (shareData == null) {
                        return;
                    }
                    // QQ and Qzone both share through the QQ client; when ValidateUtils reports it
                    // missing, a toast is shown and the popup stays open.
                    if (ValidateUtils.isQQClientAvailable(getContext())) {
                        param = new Bundle();
                        param.putString("title", shareData.getTitle());
                        param.putString("targetUrl", shareData.getUrl());
                        param.putString("summary", shareData.getDesc());
                        param.putString("imageUrl", shareData.getImg());
                        param.putString("appName", APP_NAME);
                        // These keys, with req_type 1, describe a link share: title, target link,
                        // summary and an image passed as a URL, which is not downloaded here.
                        param.putInt("req_type", 1);

                        if (mTencent != null) {
                            // The cast requires this popup to have been created with an Activity
                            // context; any other context throws ClassCastException here.
                            mTencent.shareToQQ(((Activity) getContext()), param , iUiListener);
                        } else {
                            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
                            mTencent.shareToQQ(((Activity) getContext()), param , iUiListener);
                        }

                        // Dismissed right after the hand-off; the share result arrives later
                        // through iUiListener.
                        dismiss();
                    } else {
                        ToastUtils.show(getContext(), "未安装QQ");
                    }
                }
                break;
            case R.id.tvQzone:
                {
                    if (shareData == null) {
                        return;
                    }
                    if (ValidateUtils.isQQClientAvailable(getContext())) {
                        param = new Bundle();
                        param.putString("title", shareData.getTitle());
                        param.putString("targetUrl", shareData.getUrl());
                        param.putString("summary", shareData.getDesc());
                        param.putString("imageUrl", shareData.getImg());
                        param.putString("appName", APP_NAME);
                        param.putInt("req_type", 1);
                        // The only difference from the QQ branch: cflag is set to 1 on an
                        // otherwise identical bundle.
                        param.putInt("cflag", 1);

                        if (mTencent != null) {
                            mTencent.shareToQQ(((Activity) getContext()), param , iUiListener);
                        } else {
                            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
                            mTencent.shareToQQ(((Activity) getContext()), param , iUiListener);
                        }

                        dismiss();
                    } else {
                        ToastUtils.show(getContext(), "未安装QQ");
                    }
                }
                break;
            case R.id.tvShareWeixin:
                {
                    if (shareData == null) {
                        return;
                    }
                    if (ValidateUtils.isWeixinAvilible(getContext())) {
                        try {
                            // Disabled until the asynchronous image load finishes or fails, so
                            // repeated taps do not start parallel shares.
                            tvShareWeixin.setEnabled(false);
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareData.getUrl();
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = shareData.getTitle();
                            msg.description = shareData.getDesc();

                            // Glide delivers the bitmap later on a callback; the message built
                            // above is captured and completed there.
                            Glide.with(getContext())
                                    .asBitmap()
                                    .load(shareData.getImg())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            ToastUtils.show(getContext(), "分享失败");
                                            tvShareWeixin.setEnabled(true);
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            if (resource != null) {
                                                Bitmap thumbBmp = null;
                                                // Only images with a side over MAX_SIZE are scaled,
                                                // keeping the aspect ratio with the longer side at
                                                // MAX_SIZE. For example, 600x300 gives 150x75 and
                                                // 300x600 gives 75x150. A 300x300 square falls to
                                                // the second branch of each conditional and gives
                                                // 150x150.
                                                if (resource.getWidth() > MAX_SIZE || resource.getHeight() > MAX_SIZE) {
                                                    thumbBmp = Bitmap.createScaledBitmap(resource
                                                            , resource.getWidth() > resource.getHeight() ? MAX_SIZE : MAX_SIZE * resource.getWidth() / resource.getHeight()
                                                            , resource.getWidth() > resource.getHeight() ? MAX_SIZE * resource.getHeight() / resource.getWidth() : MAX_SIZE
                                                            , true);
                                                } else {
                                                    thumbBmp = resource;
                                                }

                                                // The bitmap is JPEG-encoded and recycled inside
                                                // bmpToByteArray, so it must not be used after this
                                                // call.
                                                msg.thumbData = bmpToByteArray(thumbBmp, true);
                                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                // A fresh transaction string per request: "webpage"
                                                // followed by the current time in milliseconds.
                                                req.transaction = buildTransaction("webpage");
                                                req.message = msg;
                                                // WXSceneSession sends to a chat; the Moments branch
                                                // below differs only in using WXSceneTimeline.
                                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                                wxApi.sendReq(req);
                                            } else {
                                                ToastUtils.show(getContext(), "分享失败");
                                            }
                                            // Re-enabled both on success and on a null bitmap;
                                            // onLoadFailed does the same.
                                            tvShareWeixin.setEnabled(true);
                                        }

                                        // Nothing is held between callbacks, because the bitmap is
                                        // used only inside onResourceReady, so there is nothing to
                                        // drop on clear.
                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });

                            // The popup closes as soon as the load has started, before the
                            // thumbnail is ready; the callbacks above do the sending later.
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvShareWeixin.setEnabled(true);
                        }

                    } else {
                        ToastUtils.show(getContext(), "未安装微信");
                    }
                }
                break;
            case R.id.tvShareWeixinCircle:
                {
                    if (shareData == null) {
                        return;
                    }
                    // Same flow as the chat share, but the request is sent to Moments with
                    // WXSceneTimeline.
                    if (ValidateUtils.isWeixinAvilible(getContext())) {
                        try {
                            tvShareWeixinCircle.setEnabled(false);
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareData.getUrl();
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = shareData.getTitle();
                            msg.description = shareData.getDesc();

                            Glide.with(getContext())
                                    .asBitmap()
                                    .load(shareData.getImg())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            ToastUtils.show(getContext(), "分享失败");
                                            tvShareWeixinCircle.setEnabled(true);
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            if (resource != null) {
                                                Bitmap thumbBmp = null;
                                                if (resource.getWidth() > MAX_SIZE || resource.getHeight() > MAX_SIZE) {
                                                    thumbBmp = Bitmap.createScaledBitmap(resource
                                                            , resource.getWidth() > resource.getHeight() ? MAX_SIZE : MAX_SIZE * resource.getWidth() / resource.getHeight()
                                                            , resource.getWidth() > resource.getHeight() ? MAX_SIZE * resource.getHeight() / resource.getWidth() : MAX_SIZE
                                                            , true);
                                                } else {
                                                    thumbBmp = resource;
                                                }

                                                msg.thumbData = bmpToByteArray(thumbBmp, true);
                                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                req.transaction = buildTransaction("webpage");
                                                req.message = msg;
                                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                                wxApi.sendReq(req);
                                            } else {
                                                ToastUtils.show(getContext(), "分享失败");
                                            }
                                            tvShareWeixinCircle.setEnabled(true);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvShareWeixinCircle.setEnabled(true);
                        }
                        // Unlike the chat share, dismissal comes after the try, so the popup also
                        // closes when setting up the load throws.
                        dismiss();
                    } else {
                        ToastUtils.show(getContext(), "未安装微信");
                    }
                }
                break;
        }
    }

    /**
     * Encodes bmp as JPEG at quality 90 into memory and returns the bytes. With needRecycle true,
     * the bitmap is recycled once compressed, so the caller gives up ownership of it. A null bmp
     * throws NullPointerException.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are taken before closing; closing a ByteArrayOutputStream has no effect on
        // them.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns type followed by System.currentTimeMillis(), or only the milliseconds when type is
     * null, so two calls in the same millisecond produce the same string.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The base popup inflates this layout, and assignViews expects every id it looks up to exist
     * in it.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.share_bottom_view;
    }
}
