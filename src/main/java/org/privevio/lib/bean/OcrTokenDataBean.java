package org.privevio.lib.bean;


/**
 * Answer of v1/ocr/token.
 */
public class OcrTokenDataBean extends DataBean<OcrTokenBean> {
}
