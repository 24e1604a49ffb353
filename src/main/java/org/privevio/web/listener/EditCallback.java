/*
 * Callback set on JsCallbackReceiver; each method receives one decoded web editor message, with
 * image ids already stripped of their prefix.
 */
package org.privevio.web.listener;

import org.privevio.web.bean.ImgEditBean;

public interface EditCallback {

    /**
     * web返回顶部样式
     */
    void executeCallback(String callback);

    /**
     * web调取app展示图片上传页面
     */
    void executeUploadImg(String imgId);

    /**
     * 从图片操作框的点击删除图片
     */
    void executeDelImg(String imgId);

    /**
     * 保存html文本
     */
    void executeHtml(String css);

    /**
     * web调取app修改图片大小资源路径alt等
     */
    void executeEditImg(ImgEditBean imgEditBean);

    /**
     * Gets the raw value of an inputHtml message.
     */
    void inputHtml(String html);

    /**
     * web设置html成功
     */
    void setHtmlSuccess(String webCache);
}
