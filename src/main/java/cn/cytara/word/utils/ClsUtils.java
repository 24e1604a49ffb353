/*
 * Maps a numeric document file type to the fully qualified class name of the screen that opens it,
 * or returns "" when that type has no screen.
 */
package cn.cytara.word.utils;

import cn.cytara.word.activity.MarkdownEditActivity;
import cn.cytara.word.activity.OutlineGenerateActivity;
import cn.cytara.word.activity.PresentationEditorActivity;
import cn.cytara.word.activity.TableEditActivity;

/**
 * 文件类型跳转
 *
 */
public class ClsUtils {

    /**
     * 文件类型跳转
     */
    public static String getActivityClassName(int docFileType) {
        // Types 1 and 5 both open the markdown editing screen.
        if (docFileType == 1 ||
                docFileType == 5) {
            //DOCX、PDF
            return MarkdownEditActivity.class.getName();
        } else if (docFileType == 3) {
            //PPTX 编辑
            return PresentationEditorActivity.class.getName();
        } else if (docFileType == 4) {
            //表格、Excel编辑
            return TableEditActivity.class.getName();
        } else if (docFileType == 2) {
            // Types 2, 9 and 6 have no screen and return "".
            return "";
        } else if (docFileType == 9) {
            //TXT转换
            return "";
        } else if (docFileType == 6) {
            //图片转换
            return "";
        } else if (docFileType == 7) {
            //大纲转换
            return OutlineGenerateActivity.class.getName();
        }

        // Any other value, including 8 and 0, also yields "".
        return "";
    }
}
