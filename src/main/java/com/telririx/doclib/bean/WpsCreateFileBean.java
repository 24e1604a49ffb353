package com.telririx.doclib.bean;

/**
 * The old backend's answer to a file create (wpsCreateFile): the open file id of the new empty
 * file, in the same form as the upload commit's answer.
 */
public class WpsCreateFileBean extends WpsUploadCommitBean {
}
