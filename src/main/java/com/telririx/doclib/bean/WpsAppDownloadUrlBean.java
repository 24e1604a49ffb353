package com.telririx.doclib.bean;

import cc.norsavio.kdoclib.bean.KdocDownloadUrlBean;

/**
 * The old backend's answer to a download request (wpsFileDownload): the address of the file's
 * bytes.
 */
public class WpsAppDownloadUrlBean extends KdocDownloadUrlBean {
}
