package com.telririx.doclib.web.doc.callback;

import com.telririx.doclib.web.doc.data.ImgEditData;

/**
 * What the document editor page reports (see JsDocCallbackReceiver).
 */
public interface OnDocCallbackListener {
    /** The styles at the cursor, as JSON. */
    void executeCallback(String callback);

    /** The page's HTML, asked for by getHtml("saveHtml"). */
    void executeHtml(String html);

    /** The page's HTML after the user typed. */
    void inputHtml(String html);

    /** The page's HTML after setHTML. */
    void setHtmlSuccess(String html);

    void executeUploadImg(String imgBase);

    void executeDelImg(String src);

    void executeEditImg(ImgEditData imgData);

    void exportBase64(String filename, String base64);

    void exportErr(String errMsg);
}
