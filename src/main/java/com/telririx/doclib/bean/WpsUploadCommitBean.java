package com.telririx.doclib.bean;

import cc.norsavio.kdoclib.bean.KdocCommitUploadBean;

/**
 * The old backend's answer to an upload commit (wpsUploadCommit): the open file id of the uploaded
 * file.
 */
public class WpsUploadCommitBean extends KdocCommitUploadBean {
}
