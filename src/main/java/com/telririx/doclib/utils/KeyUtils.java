/*
 * Maps an integer document type to the icons, MIME types, file suffixes, name prefixes and action
 * tags the library uses for a document, and builds random keys and timestamped names. Types come
 * in pairs that share one family: 1–2 spreadsheet, 3–4 word processing, 5–6 presentation and 7–8
 * PDF, with 9 image and 10 plain text standing alone. getDocType turns a MIME type into one of
 * these numbers, and the other methods turn a number back into strings or resources, each
 * returning a default (unknown icon, 0, empty string or empty list) for a value it does not
 * handle. The three static date formatters are shared by the key and name builders.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.util.Base64;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.MyMD5Util;
import com.longtu.base.util.StringUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.config.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class KeyUtils {
    /**
     * Shared formatters: formatter gives the 10-character dashed date used by getKey, dformatter
     * the 8-digit date used by getDocKey, and dxformatter the 14-digit date and time used by
     * getDocName.
     */
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dformatter = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat dxformatter = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式

    /**
     * 根据开发的文档类型，返回图标
     * @param docType
     * @return
     */
    public static int getResId(final int docType) {
        // Any value outside 1–10 keeps the unknown icon, including the 0 that getDocType returns
        // for an unrecognised MIME type.
        int resId = R.mipmap.icon_unknown;
        switch (docType) {
            case 1:
            case 2:
                resId = R.mipmap.icon_excel;
                break;
            case 3:
            case 4:
                resId = R.mipmap.icon_docx;
                break;
            case 5:
            case 6:
                resId = R.mipmap.icon_pptx;
                break;
            case 7:
            case 8:
                resId = R.mipmap.icon_pdf;
                break;
            case 9:
                resId = R.mipmap.icon_png;
                break;
            case 10:
                resId = R.mipmap.icon_txt;
                break;
        }
        return resId;
    }

    /**
     * 获取文档类型（与Mime type对应）
     * @param mime MimeType
     * @return
     */
    public static int getDocType(final String mime) {
        int docType = 0;
        // mime must not be null, since it is lower-cased before any test. The match after that is
        // exact, so a MIME type carrying parameters, such as a charset after a semicolon, falls
        // through to 0.
        String type = mime.toLowerCase();
        // Both word MIME types map to 4, while the two spreadsheet MIME types stay apart, with the
        // legacy form giving 2 and the Open XML form giving 1. No MIME type here yields 3, 5, 7 or
        // 9.
        if (type.equals("application/msword") || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            //word文档
            docType = 4;
        } else if (type.equals("application/vnd.ms-excel")) {
            //excel文档
            docType = 2;
        } else if (type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            //excel文档
            docType = 1;
        } else if (type.equals("application/vnd.ms-powerpoint") || type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            //ppt文档
            docType = 6;
        } else if (type.equals("application/pdf")) {
            //pdf文档
            docType = 8;
        } else if (type.equals("text/plain")) {
            //txt文档
            docType = 10;
        }
        // 0 means no match, and no other method in this class handles 0, so it ends up as the
        // unknown icon, an empty string or an empty list.
        return docType;
    }

    /**
     * 返回web中需要的自定义字体js文档
     * @param docType
     * @param context
     * @return
     */
    public static String getJsFont(final int docType, final Context context) {
        // Only the PDF pair looks for a font script. Every other type returns an empty string at
        // once.
        if (docType == 7 || docType == 8) {
            //pdf 的对应字体
            String url = SharedUtils.getJsFontUrl(context);
            // The file name is the MD5 of the configured font URL, so one URL always maps to the
            // same cached file name. If the digest comes back empty, the Base64 form of the URL
            // bytes is used instead, with no line breaks and the platform default charset.
            String name = MyMD5Util.stringToMD5(url);
            if (!StringUtils.isEmpty(name)) {
                name = name + ".js";
            } else {
                name = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP) + ".js";
            }
            String filePath = Config.jsPath + name;
            // The full path is returned only when the script already exists under Config.jsPath. A
            // missing file yields an empty string, the same result as a non-PDF type.
            if (FileUtils.isFileExist(filePath)) {
                return filePath;
            }
        }
        return "";
    }

    /**
     * 返回相近的类型对应关系。支持兼容的文档打开
     * @param docType
     * @return
     */
    public static List<Integer> getDocTypes(final int docType) {
        // Returns both members of the type's pair, so a type 1 document can also be opened as type
        // 2 and the reverse. 9 and 10 have no partner, and any other value yields an empty list,
        // never null.
        List<Integer> types = new ArrayList<>();
        switch (docType) {
            case 1:
            case 2:
                types.add(1);
                types.add(2);
                break;
            case 3:
            case 4:
                types.add(3);
                types.add(4);
                break;
            case 5:
            case 6:
                types.add(5);
                types.add(6);
                break;
            case 7:
            case 8:
                types.add(7);
                types.add(8);
                break;
            case 9:
                types.add(9);
                break;
            case 10:
                types.add(10);
                break;
        }
        return types;
    }

    /**
     * 返回一个随机生成的文件名key
     * @return
     */
    public static String getDocKey() {
        // Worked example for a 13-digit millisecond string: substring(5, 12) drops the first five
        // digits and the last digit, leaving 7. The key is then 8 date digits + 4 random + 7
        // digits + 4 random = 23 characters, followed by the 5-character .json suffix.
        String seconds = String.valueOf(System.currentTimeMillis());
        String key = dformatter.format(new Date(System.currentTimeMillis())) + getRandomStr(4) + seconds.substring(5, seconds.length() - 1) + getRandomStr(4);
        return key + ".json";
    }

    /**
     * 根据文档类型，开发的文档加前缀
     * @param type
     * @return
     */
    public static String getDocName(final int type) {
        // getDocPrefix returns an empty string for unknown types, so the name is then only the
        // 14-digit timestamp. Two names made in the same second for the same family are equal.
        String name = getDocPrefix(type) + dxformatter.format(new Date(System.currentTimeMillis()));
        return name;
    }

    /**
     * 返回随机生成的文件key，规则上同{@link #getDocKey()}
     * @return
     */
    public static String getKey() {
        // Same layout as getDocKey, except that the date part is the 10-character dashed form and
        // no .json is added. A 13-digit clock value therefore gives 10 + 4 + 7 + 4 = 25
        // characters.
        String seconds = String.valueOf(System.currentTimeMillis());
        String key = formatter.format(new Date(System.currentTimeMillis())) + getRandomStr(4) +
                seconds.substring(5, seconds.length() - 1) + getRandomStr(4);
        return key;
    }

    /**
     * 返回随机字符串
     * @param length 随机字符串长度
     * @return
     */
    public static String getRandomStr(final int length) {//length表示生成字符串的长度
        // 62 symbols, so nextInt(62) picks an index from 0 to 61 with each symbol equally likely.
        // A length of 0 or less skips the loop and returns an empty string.
        String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 获取文档mime type
     * @param docType
     * @return
     */
    public static String getContentType(final int docType) {
        // Only the word and PDF pairs get a MIME type, and both word types map to the legacy word
        // MIME type. Spreadsheets, presentations, images, text and unknown values all yield an
        // empty string.
        String type = "";
        switch (docType) {
            case 3:
            case 4:
                type = "application/msword";
                break;
            case 7:
            case 8:
                type = "application/pdf";
                break;
        }
        return type;
    }

    /**
     * 依据文档类型，获取create对应的type
     * @param docType
     * @return
     */
    public static String getCreateType(final int docType) {
        // Each action-tag method builds family name plus action, using the same pairing as
        // getDocSuffix. Every one of them returns an empty string for values outside 1–10, so
        // callers must handle an empty tag.
        String type = "";
        switch (docType) {
            case 1:
            case 2:
                type = "xlsx_create";
                break;
            case 3:
            case 4:
                type = "docx_create";
                break;
            case 5:
            case 6:
                type = "pptx_create";
                break;
            case 7:
            case 8:
                type = "pdf_create";
                break;
            case 9:
                type = "pic_create";
                break;
            case 10:
                type = "txt_create";
                break;
        }
        return type;
    }

    /**
     * 删除的type
     * @param docType
     * @return
     */
    public static String getDeleteType(final int docType) {
        // Same family mapping as getCreateType, ending in _delete.
        String type = "";
        switch (docType) {
            case 1:
            case 2:
                type = "xlsx_delete";
                break;
            case 3:
            case 4:
                type = "docx_delete";
                break;
            case 5:
            case 6:
                type = "pptx_delete";
                break;
            case 7:
            case 8:
                type = "pdf_delete";
                break;
            case 9:
                type = "pic_delete";
                break;
            case 10:
                type = "txt_delete";
                break;
        }
        return type;
    }

    /**
     * 根据type获取前缀名称
     * @param docType
     * @return
     */
    public static String getDocPrefix(final int docType) {
        // Returns a Chinese label for each family, which getDocName puts at the start of a new
        // document's name. Unknown types get an empty label.
        String suffix = "";
        switch (docType) {
            case 1:
            case 2:
                suffix = "工作表";
                break;
            case 3:
            case 4:
                suffix = "文档";
                break;
            case 5:
            case 6:
                suffix = "演示";
                break;
            case 7:
            case 8:
                suffix = "PDF";
                break;
            case 9:
                suffix = "图片";
                break;
            case 10:
                suffix = "文本";
                break;
        }
        return suffix;
    }

    /**
     * 依据文档类型，获取文档后缀
     * @param docType
     * @return
     */
    public static String getDocSuffix(final int docType) {
        // Both members of each pair get the Open XML extension with its leading dot. So type 2,
        // from the legacy spreadsheet MIME type, still gets .xlsx, and type 4 gets .docx.
        String suffix = "";
        switch (docType) {
            case 1:
            case 2:
                suffix = ".xlsx";
                break;
            case 3:
            case 4:
                suffix = ".docx";
                break;
            case 5:
            case 6:
                suffix = ".pptx";
                break;
            case 7:
            case 8:
                suffix = ".pdf";
                break;
            case 9:
                suffix = ".png";
                break;
            case 10:
                suffix = ".txt";
                break;
        }
        return suffix;
    }

    /**
     * 依据文档类型，获取history的类型
     * @param docType
     * @return
     */
    public static String getHistoryType(final int docType) {
        // Same family mapping, ending in _history.
        String type = "";
        switch (docType) {
            case 1:
            case 2:
                type = "xlsx_history";
                break;
            case 3:
            case 4:
                type = "docx_history";
                break;
            case 5:
            case 6:
                type = "pptx_history";
                break;
            case 7:
            case 8:
                type = "pdf_history";
                break;
            case 9:
                type = "pic_history";
                break;
            case 10:
                type = "txt_history";
                break;
        }
        return type;
    }

    /**
     * 依据文档类型，获取import对应的type
     * @param docType
     * @return
     */
    public static String getImportType(final int docType) {
        // Same family mapping, ending in _import.
        String type = "";
        switch (docType) {
            case 1:
            case 2:
                type = "xlsx_import";
                break;
            case 3:
            case 4:
                type = "docx_import";
                break;
            case 5:
            case 6:
                type = "pptx_import";
                break;
            case 7:
            case 8:
                type = "pdf_import";
                break;
            case 9:
                type = "pic_import";
                break;
            case 10:
                type = "txt_import";
                break;
        }
        return type;
    }

    /**
     * 依据文档类型，获取recovery对应的type
     * @param docType
     * @return
     */
    public static String getRecoveryType(final int docType) {
        // Same family mapping, ending in _recovery.
        String type = "";
        switch (docType) {
            case 1:
            case 2:
                type = "xlsx_recovery";
                break;
            case 3:
            case 4:
                type = "docx_recovery";
                break;
            case 5:
            case 6:
                type = "pptx_recovery";
                break;
            case 7:
            case 8:
                type = "pdf_recovery";
                break;
            case 9:
                type = "pic_recovery";
                break;
            case 10:
                type = "txt_recovery";
                break;
        }
        return type;
    }

    /**
     * 依据文档类型，获取share对应的type
     * @param docType
     * @return
     */
    public static String getShareType(final int docType) {
        // Same family mapping, ending in _share.
        String type = "";
        switch (docType) {
            case 1:
            case 2:
                type = "xlsx_share";
                break;
            case 3:
            case 4:
                type = "docx_share";
                break;
            case 5:
            case 6:
                type = "pptx_share";
                break;
            case 7:
            case 8:
                type = "pdf_share";
                break;
            case 9:
                type = "pic_share";
                break;
            case 10:
                type = "txt_share";
                break;
        }
        return type;
    }

    /**
     * 依据文档类型返回tempuse对应的type
     * @param docType
     * @return
     */
    public static String getTempUseType(final int docType) {
        // Same family mapping, ending in _temp_use, with an underscore between temp and use.
        String type = "";
        switch (docType) {
            case 1:
            case 2:
                type = "xlsx_temp_use";
                break;
            case 3:
            case 4:
                type = "docx_temp_use";
                break;
            case 5:
            case 6:
                type = "pptx_temp_use";
                break;
            case 7:
            case 8:
                type = "pdf_temp_use";
                break;
            case 9:
                type = "pic_temp_use";
                break;
            case 10:
                type = "txt_temp_use";
                break;
        }
        return type;
    }

    /**
     * 依据文档类型返回update对应的type
     * @param docType
     * @return
     */
    public static String getUpdateType(final int docType) {
        // Same family mapping, ending in _update.
        String type = "";
        switch (docType) {
            case 1:
            case 2:
                type = "xlsx_update";
                break;
            case 3:
            case 4:
                type = "docx_update";
                break;
            case 5:
            case 6:
                type = "pptx_update";
                break;
            case 7:
            case 8:
                type = "pdf_update";
                break;
            case 9:
                type = "pic_update";
                break;
            case 10:
                type = "txt_update";
                break;
        }
        return type;
    }
}
