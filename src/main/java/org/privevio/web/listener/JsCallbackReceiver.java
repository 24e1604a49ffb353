/*
 * Bridges the WebView editor's JavaScript to the app: the page calls executeCallback with a label
 * and a value, and each known label is routed to the matching EditCallback method, while unknown
 * labels are ignored. Image labels have a fixed-length prefix cut from their value first, and
 * image-edit values are parsed from JSON into ImgEditBean with Gson. One shared instance comes
 * from create, and messages arriving before setEditCallback are dropped.
 */
package org.privevio.web.listener;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;

import org.privevio.web.bean.ImgEditBean;

public class JsCallbackReceiver {
    private static final String STYLES = "styles";//顶部样式
    private static final String IMGEDIT = "img-edit";//点击图片
    private static final String IMGDEL = "img-del";//点击X,删除图片
    private static final String IMGUPLOAD = "img-upload";//插入图片，选择图片后调用
    public static final String SAVEHTML = "saveHtml";//保存html文本
    public static final String INPUTHTML = "inputHtml";//web输入内容
    public static final String SETHTML = "setHTML";//web设置html成功

    private ImgEditBean imgEditBean;
    private EditCallback editCallback;//回调
    private static JsCallbackReceiver jsCallbackReceiver;

    private String id;

    public void setEditCallback(EditCallback editCallback) {
        this.editCallback = editCallback;
    }

    /**
     * Lazily builds one instance on the first call and returns it afterwards, so the callback set
     * on it is shared by all callers of create.
     */
    public static JsCallbackReceiver create() {
        if (jsCallbackReceiver == null) {
            jsCallbackReceiver = new JsCallbackReceiver();
        }
        return jsCallbackReceiver;
    }

    @JavascriptInterface
    public void executeCallback(String label, String value) {
        Log.e(label, String.valueOf(value));
        // Logging comes first, so empty values are still logged but never dispatched.
        if (StringUtils.isEmpty(value)) return;
        switch (label) {
            case STYLES://顶部样式
                if (editCallback != null)
                    editCallback.executeCallback(value);
                break;
            case IMGEDIT://点击图片
                if (editCallback != null) {
                    imgEditBean = new Gson().fromJson(value, ImgEditBean.class);
                    if (imgEditBean != null && !StringUtils.isEmpty(imgEditBean.getId())) {
                        // Drops the first nine characters of the id, so a 12-character id keeps
                        // its last 3; an id shorter than nine throws
                        // StringIndexOutOfBoundsException.
                        imgEditBean.setId(imgEditBean.getId().substring(9));
                        editCallback.executeEditImg(imgEditBean);
                    }
                }
                break;
            case IMGDEL://点击X,删除图片
                id = value.substring(8);
                if (editCallback != null)
                    editCallback.executeDelImg(id);
                break;
            case IMGUPLOAD://插入图片，选择图片后调用
                if (editCallback != null)
                    editCallback.executeUploadImg(value.substring(11));
                break;
            case SAVEHTML://保存html文本
                if (editCallback != null)
                    editCallback.executeHtml(value);
                break;
            case INPUTHTML://web输入内容
                if (editCallback != null)
                    editCallback.inputHtml(value);
                break;
            case SETHTML://设置内容成功
                if (editCallback != null)
                    editCallback.setHtmlSuccess(value);
                break;
        }
    }

}
