/*
 * A bottom popup that shares a title, link, description and image to QQ chat, QQ Zone, a WeChat
 * chat (as a mini-program card) or the WeChat timeline (as a web page card). Callers fill in the
 * share data through a setShareData overload before the user taps; fields they leave unset keep
 * their defaults. initPopupContent binds the five buttons, and onClick routes each tap by view id.
 * The WeChat paths either attach a bundled logo at once, or download the given image to a
 * timestamped file and attach it if it is under a size limit, falling back to the logo otherwise.
 * Each dispatched share is reported to the OnShareListener.
 */
package org.privevio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.cytara.word.R;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.privevio.activity.JQApplication;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.ValidateUtils;
import org.privevio.listener.OnShareListener;

public class ShareView extends BottomPopupView implements View.OnClickListener
{
    /**
     * Static, so one WeChat API object is shared by every ShareView instance; the constructor
     * creates and registers it only while it is still null.
     */
    private static IWXAPI wxApi;
    private TextView    tvShareWeixinCircle;
    private TextView    tvShareWeixin;
    private TextView    tvQzone;
    private TextView    tvQQ;
    private TextView    tvCancel;
    /**
     * Passed unchanged to shareToQQ, so it stays null unless setIUiListener is called before a QQ
     * or QQ Zone share.
     */
    private IUiListener iUiListener;
    /**
     * Rebuilt on each QQ or QQ Zone tap, so it holds the bundle of the most recent QQ share.
     */
    public  Bundle      param;
    public  Tencent mTencent;
    private String  title;
    /**
     * Used as the mini-program page path; the two- and three-argument setShareData overloads also
     * append it to the share base URL to form url.
     */
    private String  mpUrl               = "pages/home/home"; //兼容内容的地址
    /**
     * Serves as the QQ target link, the mini-program card's webpageUrl and the timeline web page
     * link.
     */
    private String  url                 = "http://m.app.example/pages/app/app";
    private String  desc                = "简签文档在线办公，文档创建、编辑、分享、导出等。";
    /**
     * onClick compares imgUrl against this exact string to choose the bundled logo over a
     * download, so changing the default alone makes every WeChat share download it.
     */
    private String  imgUrl              = "http://static.example/ico_share_logo.png";
    private String  APP_NAME            = "简签";
    /**
     * Downloaded share images are written here, each named by the millisecond time at which the
     * share started.
     */
    private static final String sharePath = JQApplication.AppPath + "/share/";
    private OnShareListener onShareListener;
    /**
     * Cast to Activity for the QQ SDK calls, so the popup must be built with an Activity context
     * for the QQ buttons to work.
     */
    private Context         context;
    // 小程序图最大长度是128k
    private static final long MP_MAX_SIZE = 128 * 1000;
    // 分享时的图片最大长度是32k
    private static final long WX_MAX_SIZE = 32 * 1024;

    /**
     * The WeChat API is created only on the first construction, while a fresh Tencent instance is
     * created for every popup.
     */
    public ShareView(Context context)
    {
        super(context);
        this.context = context;
        if (wxApi == null)
        {
            wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
            wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        }
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", context);
    }

    public void setOnShareListener(OnShareListener onShareListener)
    {
        this.onShareListener = onShareListener;
    }

    public void setIUiListener(IUiListener iUiListener)
    {
        this.iUiListener = iUiListener;
    }

    /**
     * Only the title changes; url, mpUrl and imgUrl keep whatever values the instance already
     * holds.
     */
    public void setShareData(String title)
    {
        this.title = title;
    }

    /**
     * If SharedUtils.getShareUrl returns B, url becomes B followed by mpUrl, and the same mpUrl
     * becomes the mini-program path; imgUrl is left as it was.
     */
    public void setShareData(String title, String mpUrl)
    {
        this.title = title;
        this.url = SharedUtils.getShareUrl(context) + mpUrl;
        this.mpUrl = mpUrl;
    }

    /**
     * Any imgUrl that differs from the default string makes the WeChat buttons download that image
     * instead of using a bundled logo.
     */
    public void setShareData(String title, String mpUrl, String imgUrl)
    {
        this.title = title;
        this.url = SharedUtils.getShareUrl(context) + mpUrl;
        this.imgUrl = imgUrl;
        this.mpUrl = mpUrl;
    }

    /**
     * The views must be looked up before the listeners are attached, because setListener
     * dereferences the fields that initView fills.
     */
    @Override
    protected void initPopupContent()
    {
        super.initPopupContent();
        initView();
        setListener();
    }

    /**
     * All five buttons share this class's onClick, which tells them apart by view id.
     */
    private void setListener()
    {
        tvQQ.setOnClickListener(this);
        tvQzone.setOnClickListener(this);
        tvShareWeixin.setOnClickListener(this);
        tvShareWeixinCircle.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * The ids come from the share_view layout returned by getImplLayoutId.
     */
    private void initView()
    {
        tvQQ = findViewById(R.id.tvQQ);
        tvQzone = findViewById(R.id.tvQzone);
        tvShareWeixin = findViewById(R.id.tvShareWeixin);
        tvShareWeixinCircle = findViewById(R.id.tvShareWeixinCircle);
        tvCancel = findViewById(R.id.tvCancel);

    }

    /**
     * Routes a tap to one of the four share targets or to cancel; a missing client only shows a
     * toast and leaves the popup open.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tvCancel)
        {
            dismiss();
        }
        else if (v.getId() == R.id.tvQQ)
        {
            if (ValidateUtils.isQQClientAvailable(context))
            {
                // The bundle is filled from the current fields, so any setShareData call must
                // happen before the tap.
                param = new Bundle();
                param.putString("title", title);
                param.putString("targetUrl", url);
                param.putString("summary", desc);
                param.putString("imageUrl", imgUrl);
                param.putString("appName", APP_NAME);
                param.putInt("req_type", 1);
                // mTencent is only null if the public field was cleared from outside; the instance
                // is then recreated before sharing.
                if (mTencent != null)
                {
                    mTencent.shareToQQ((Activity) context, param, iUiListener);
                }
                else
                {
                    mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", context);
                    mTencent.shareToQQ((Activity) context, param, iUiListener);
                }
                // The listener gets code 2 as soon as the QQ call is made, not when QQ reports an
                // outcome; the outcome goes to iUiListener.
                if (onShareListener != null)
                {
                    onShareListener.onShare(2);
                }
                dismiss();
            }
            else
            {
                ToastUtils.show(context, "未安装QQ");

            }
        }
        else if (v.getId() == R.id.tvQzone)
        {
            // The same bundle as the QQ chat share, plus the cflag entry.
            if (ValidateUtils.isQQClientAvailable(context))
            {
                param = new Bundle();
                param.putString("title", title);
                param.putString("targetUrl", url);
                param.putString("summary", desc);
                param.putString("imageUrl", imgUrl);
                param.putString("appName", APP_NAME);
                param.putInt("req_type", 1);
                // 自动打开QQ空间分享
                param.putInt("cflag", 1);
                if (mTencent != null)
                {
                    mTencent.shareToQQ((Activity) context, param, iUiListener);
                }
                else
                {
                    mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", context);
                    mTencent.shareToQQ((Activity) context, param, iUiListener);
                }

                if (onShareListener != null)
                {
                    onShareListener.onShare(2);
                }
                dismiss();
            }
            else
            {
                ToastUtils.show(context, "未安装QQ");
            }
        }
        else if (v.getId() == R.id.tvShareWeixin)
        {
            // Every WeChat chat share sends a mini-program card; only the thumbnail source differs
            // between branches.
            if (ValidateUtils.isWeixinAvilible(context))
            {
                try
                {

                    WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
                    miniProgramObject.webpageUrl = url;
                    miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                    miniProgramObject.userName = SharedUtils.getMpID(context);     // 小程序原始id
                    miniProgramObject.path = mpUrl;            //小程序页面路径；
                    WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
                    msg.title = title;                    // 小程序消息title
                    msg.description = desc;               // 小程序消息desc
                    // The default image skips the network and sends the bundled mini-program logo
                    // at once.
                    if (imgUrl.equals("http://static.example/ico_share_logo.png"))
                    {
                        sendReq(msg, "miniProgram", SendMessageToWX.Req.WXSceneSession, R.mipmap.ico_share_mp_logo);
                    }
                    else
                    {
                        // Only this exact suffix is swapped; a URL without it is downloaded
                        // unchanged.
                        imgUrl = imgUrl.replace("?imageView2/1/w/150/h/150", "?imageView2/1/w/320/h/256");
                        final String shareName = "" + System.currentTimeMillis();
                        //下载本地图片
                        FileDownloader.getImpl()
                                .create(imgUrl)
                                .addHeader("Accept-Encoding", "identity")
                                .setPath(sharePath + shareName)
                                .setListener(new FileDownloadListener()
                                {
                                    @Override
                                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes)
                                    {
                                    }

                                    @Override
                                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
                                    {
                                    }

                                    @Override
                                    protected void completed(BaseDownloadTask task)
                                    {
                                        // The file is checked again because a completed task does
                                        // not by itself show that the expected path holds data.
                                        if (FileUtils.isFileExist(sharePath + shareName))
                                        {
                                            // The whole file is read into memory so its byte
                                            // length can be compared with the limit.
                                            byte[] bitmapData = InputStream2ByteArray(sharePath + shareName);

                                            // A null result (a failed read) and an oversized image
                                            // both fall through to the bundled logo.
                                            if (bitmapData != null && bitmapData.length <= MP_MAX_SIZE)
                                            {
                                                msg.thumbData = bitmapData;
                                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                req.transaction = buildTransaction("miniProgram");
                                                req.message = msg;
                                                req.scene = SendMessageToWX.Req.WXSceneSession;

                                                // This sends the request directly rather than
                                                // through sendReq, because sendReq would overwrite
                                                // the downloaded thumbnail with the logo.
                                                wxApi.sendReq(req);
                                                if (onShareListener != null)
                                                {
                                                    onShareListener.onShare(1);
                                                }
                                            }
                                            else
                                            {
                                                sendReq(msg, "miniProgram", SendMessageToWX.Req.WXSceneSession, R.mipmap.ico_share_mp_logo);
                                            }

                                        }
                                        else
                                        {
                                            sendReq(msg, "miniProgram", SendMessageToWX.Req.WXSceneSession, R.mipmap.ico_share_mp_logo);
                                        }
                                    }

                                    @Override
                                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
                                    {
                                    }

                                    @Override
                                    protected void error(BaseDownloadTask task, Throwable e)
                                    {
                                        // A failed download still produces a share, using the
                                        // bundled logo.
                                        sendReq(msg, "miniProgram", SendMessageToWX.Req.WXSceneSession, R.mipmap.ico_share_mp_logo);
                                    }

                                    // Nothing is sent from this callback, so no share goes out
                                    // when the downloader only warns.
                                    @Override
                                    protected void warn(BaseDownloadTask task)
                                    {

                                    }
                                })
                                .start();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // dismiss runs right after the download starts, so the popup closes before the
                // share is sent; the callbacks keep msg through the closure.
                dismiss();
            }
            else
            {
                ToastUtils.show(context, "未安装微信");
            }
        }
        else if (v.getId() == R.id.tvShareWeixinCircle)
        {
            if (ValidateUtils.isWeixinAvilible(context))
            {
                try
                {

                    // The timeline receives a plain web page card pointing at url rather than a
                    // mini-program.
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;
                    // The default image sends the bundled share logo, which is a different
                    // resource from the mini-program logo used for chat.
                    if (imgUrl.equals("http://static.example/ico_share_logo.png"))
                    {
                        sendReq(msg, "webpage", SendMessageToWX.Req.WXSceneTimeline, R.mipmap.ico_share_logo);
                    }
                    else
                    {
                        // Unlike the chat path, imgUrl is downloaded here without rewriting its
                        // suffix.
                        final String shareName = "" + System.currentTimeMillis();
                        //下载本地图片
                        FileDownloader.getImpl()
                                .create(imgUrl)
                                .addHeader("Accept-Encoding", "identity")
                                .setPath(sharePath + shareName)
                                .setListener(new FileDownloadListener()
                                {
                                    @Override
                                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes)
                                    {
                                    }

                                    @Override
                                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
                                    {
                                    }

                                    @Override
                                    protected void completed(BaseDownloadTask task)
                                    {
                                        if (FileUtils.isFileExist(sharePath + shareName))
                                        {
                                            byte[] bitmapData = InputStream2ByteArray(sharePath + shareName);

                                            // The timeline thumbnail limit is the smaller
                                            // WX_MAX_SIZE, so an image that passes for a chat
                                            // share may fall back to the logo here.
                                            if (bitmapData != null && bitmapData.length <= WX_MAX_SIZE)
                                            {
                                                msg.thumbData = bitmapData;
                                                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                req.transaction = buildTransaction("webpage");
                                                req.message = msg;
                                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                                wxApi.sendReq(req);
                                                if (onShareListener != null)
                                                {
                                                    onShareListener.onShare(1);
                                                }
                                            }
                                            else
                                            {
                                                sendReq(msg, "webpage", SendMessageToWX.Req.WXSceneTimeline, R.mipmap.ico_share_logo);
                                            }
                                        }
                                        else
                                        {
                                            sendReq(msg, "webpage", SendMessageToWX.Req.WXSceneTimeline, R.mipmap.ico_share_logo);
                                        }
                                    }

                                    @Override
                                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
                                    {
                                    }

                                    @Override
                                    protected void error(BaseDownloadTask task, Throwable e)
                                    {
                                        sendReq(msg, "webpage", SendMessageToWX.Req.WXSceneTimeline, R.mipmap.ico_share_logo);
                                    }

                                    @Override
                                    protected void warn(BaseDownloadTask task)
                                    {

                                    }
                                })
                                .start();
                    }
                }
                catch (Exception e)
                {
                    // Logs the exception message under the tag "err" before printing the stack
                    // trace.
                    Log.e("err", e.getMessage());
                    e.printStackTrace();
                }
                dismiss();
            }
            else
            {
                ToastUtils.show(context, "未安装微信");
            }
        }
    }

    /**
     * Decodes a bundled image resource, compresses it to PNG as the thumbnail, then sends the
     * message to the given scene. The transaction is prefixed by mediaType, and the listener is
     * always told 1 afterwards.
     */
    private void sendReq(WXMediaMessage msg, String mediaType, int scene, int logoRes)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), logoRes);
        // Passing true recycles the decoded bitmap once its bytes are taken, since it is not used
        // again.
        msg.thumbData = bmpToByteArray(bitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(mediaType);
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
        if (onShareListener != null)
        {
            onShareListener.onShare(1);
        }
    }

    /**
     * Gives each request a distinct-looking transaction string, for example "webpage" followed by
     * the current millisecond count; a null type yields the millisecond count alone.
     */
    private static String buildTransaction(final String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns the file's full contents, or null when opening or reading throws, which callers
     * treat like an oversized image.
     */
    private byte[] InputStream2ByteArray(String filePath)
    {
        InputStream in = null;
        try
        {
            in = new FileInputStream(filePath);
            byte[] data = toByteArray(in);
            in.close();
            return data;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1; an empty stream yields an empty
     * array.
     */
    private byte[] toByteArray(InputStream in) throws IOException
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int n = 0;
        while ((n = in.read(buffer)) != -1)
        {
            outStream.write(buffer, 0, n);
        }
        return outStream.toByteArray();
    }

    /**
     * 图片转成byte[]
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 80 for this format.
        bmp.compress(Bitmap.CompressFormat.PNG, 80, output);

        if (needRecycle)
        {
            // The bitmap is recycled only after compression has finished with it; it cannot be
            // drawn afterwards.
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try
        {
            // Closing a ByteArrayOutputStream has no effect, so the bytes already taken are
            // unaffected.
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * The popup library inflates this layout, which must contain all five ids that initView looks
     * up.
     */
    @Override
    protected int getImplLayoutId()
    {
        return R.layout.share_view;
    }
}
