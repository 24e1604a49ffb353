package com.telririx.doclib.bean;

import cc.norsavio.kdoclib.bean.KdocFileLinkBean;

/**
 * The old backend's answer to a file link request (wpsFileLink): the file's edit link.
 */
public class WpsAppFileLinkBean extends KdocFileLinkBean {
}
