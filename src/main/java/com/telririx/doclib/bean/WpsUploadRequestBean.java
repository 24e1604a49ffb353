package com.telririx.doclib.bean;

import cc.norsavio.kdoclib.bean.KdocRequestUploadBean;

/**
 * The old backend's answer to an upload request (wpsUploadRequest): where to put the file and with
 * which headers.
 */
public class WpsUploadRequestBean extends KdocRequestUploadBean {
}
