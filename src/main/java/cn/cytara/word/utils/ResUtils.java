/*
 * Maps a numeric document file type to its list icon resource, falling back to an unknown-file
 * icon.
 */
package cn.cytara.word.utils;

import cc.norsavio.doc.base.R;

/**
 * 资源工具
 *
 */
public class ResUtils {

    /**
     * 文件图标
     */
    public static int getFileIconRes(int docFileType) {
        // Types 1 and 2 share one icon, and so do types 7 and 8.
        if (docFileType == 1 ||
                docFileType == 2) {
            //DOCX
            return R.mipmap.icon_norsavio_docx;
        } else if (docFileType == 3) {
            //PPTX
            return R.mipmap.icon_norsavio_pptx;
        } else if (docFileType == 4) {
            //EXCEL
            return R.mipmap.icon_norsavio_xlsx;
        } else if (docFileType == 5) {
            //PDF
            return R.mipmap.icon_norsavio_pdf;
        } else if (docFileType == 9) {
            //TXT
            return R.mipmap.icon_norsavio_txt;
        } else if (docFileType == 6) {
            //PNG
            return R.mipmap.icon_norsavio_pic;
        } else if (docFileType == 7 ||
                docFileType == 8) {
            //MARKDOWN
            return R.mipmap.icon_norsavio_markdown;
        }
        // Any type not matched above, including 0 and negative values, gets the unknown icon.
        return R.mipmap.icon_norsavio_unknown;
    }
}
