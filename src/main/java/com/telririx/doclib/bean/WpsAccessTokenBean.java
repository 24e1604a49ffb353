package com.telririx.doclib.bean;

import cc.norsavio.kdoclib.bean.KdocTokenBean;

/**
 * The old backend's KDocs token answer (wpsAccessToken): the tokens of the signed-in KDocs
 * account, as the KDocs relay answers them.
 */
public class WpsAccessTokenBean extends KdocTokenBean {
}
