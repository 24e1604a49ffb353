/*
 * Wraps the OCR count answer, with the nested OcrNumBean as the DataBean payload type.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * Answer of v1/ocr/user/num.
 */
public class OcrScanNumBean extends DataBean<OcrScanNumBean.OcrNumBean> {

    public static class OcrNumBean implements Serializable {
        /**
         * ocr_num is 0 when the payload never sets it.
         */
        private int ocr_num;

        public int getOcr_num() {
            return ocr_num;
        }

        public void setOcr_num(int ocr_num) {
            this.ocr_num = ocr_num;
        }
    }
}
