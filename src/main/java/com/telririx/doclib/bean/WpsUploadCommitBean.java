package com.telririx.doclib.bean;

/**
 * Answer type of an endpoint the old version declares but never calls; nothing reads it.
 */
public class WpsUploadCommitBean {
}
