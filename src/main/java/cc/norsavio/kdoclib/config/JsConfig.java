/*
 * Holds action names as string constants, one per kind of editor event such as auth, login, back,
 * report, load, file info, save and export. Each value is the upper-case form of its field name
 * without the Action suffix, for example aiPptAction is AIPPT.
 */
package cc.norsavio.kdoclib.config;

public class JsConfig {

    public static final String authAction = "AUTH";
    public static final String loginAction = "LOGIN";
    public static final String backAction = "BACK";
    public static final String reportAction = "REPORT";
    public static final String meetingAction = "MEETING";
    public static final String aiPptAction = "AIPPT";
    public static final String loadedAction = "LOADED";
    public static final String fileInfoAction = "FILEINFO";
    public static final String fileStatusAction = "FILESTATUS";
    // 文件操作action
    public static final String fileSaveAction = "FILESAVE";
    public static final String exportPicAction = "EXPORTPIC";
    public static final String exportPdfAction = "EXPORTPDF";
}
