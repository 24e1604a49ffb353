/*
 * Maps an integer file-type code to three independent values: a folder under the app's private
 * files directory, a display label, and an uppercase file extension. The methods share no state.
 * Codes 1 to 9 are recognised and any other code yields an empty string. Codes 1 and 2 share the
 * docx folder and codes 7 and 8 share the md folder, but every code gets its own label.
 */
package cc.norsavio.doc.base.utils;

import android.content.Context;

public class DocUtils {
    /**
     * get local folder of `assets`
     * @param context
     * @param fileType file type
     * @return folder path
     */
    public static String getDocPath(Context context, int fileType) {
        // The base is the context's internal files dir, so type 3 gives
        // "<filesDir>/assets/norsavio/doc/pptx/"; the trailing slash lets a file name be appended
        // directly.
        String filePath = context.getFilesDir().getPath();
        if(fileType == 1 || fileType == 2) {
            filePath += "/assets/norsavio/doc/docx/";
        } else if(fileType == 3) {
            filePath += "/assets/norsavio/doc/pptx/";
        } else if(fileType == 4) {
            filePath += "/assets/norsavio/doc/xlsx/";
        } else if(fileType == 5) {
            filePath += "/assets/norsavio/doc/pdf/";
        } else if(fileType == 9) {
            filePath += "/assets/norsavio/doc/txt/";
        } else if(fileType == 6){
            filePath += "/assets/norsavio/doc/pic/";
        } else if(fileType == 7 || fileType == 8) {
            filePath += "/assets/norsavio/doc/md/";
        } else {
            // An unknown code (0, negative, 10 or more) returns "" instead of a path, so callers
            // must check before appending a name.
            return "";
        }
        return filePath;
    }

    /**
     * get file type label
     * @param fileType file type
     * @return file type label(string)
     */
    public static String getDocTypeLabel(int fileType) {
        String typeLabel;
        // Each code from 1 to 9 has its own label, including 2, 7 and 8, which share folders in
        // getDocPath.
        if(fileType == 1) {
            typeLabel = "文档";
        } else if(fileType == 3) {
            typeLabel = "演示";
        } else if(fileType == 4) {
            typeLabel = "表格";
        } else if(fileType == 5) {
            typeLabel = "PDF";
        } else if(fileType == 9) {
            typeLabel = "文本";
        } else if(fileType == 6) {
            typeLabel = "手写";
        } else if(fileType == 7) {
            typeLabel = "演示大纲";
        } else if(fileType == 8) {
            typeLabel = "文档大纲";
        } else if(fileType == 2) {
            typeLabel = "分页文档";
        } else {
            return "";
        }
        return typeLabel;
    }

    /**
     * get file extension
     * @param fileType file type
     * @return file extension name(string)
     */
    public static String getDocSuffix(int fileType) {
        String suffix;
        // Codes 1 and 2 both give ".DOCX" and codes 7 and 8 both give ".MD"; every suffix is
        // uppercase with a leading dot.
        if(fileType == 1) {
            suffix = ".DOCX";
        } else if(fileType == 2) {
            suffix = ".DOCX";
        } else if(fileType == 3) {
            suffix = ".PPTX";
        } else if(fileType == 4) {
            suffix = ".XLSX";
        } else if(fileType == 5) {
            suffix = ".PDF";
        } else if(fileType == 6) {
            suffix = ".JPG";
        } else if(fileType == 7) {
            suffix = ".MD";
        } else if(fileType == 8) {
            suffix = ".MD";
        } else if(fileType == 9) {
            suffix = ".TXT";
        } else {
            // An unknown code gives an empty suffix, matching the other two lookups.
            suffix = "";
        }
        return suffix;
    }
}
