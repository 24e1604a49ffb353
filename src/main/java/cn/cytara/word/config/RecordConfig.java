/*
 * Holds the string keys under which recent records are saved: edit history, imports, AI rendering,
 * template making and file sharing.
 */
package cn.cytara.word.config;

public class RecordConfig {
    //最近编辑保存的key
    public static final String historyKey="history";
    //文档导入最近操作保存的key
    public static final String importKey="import";
    //AI渲染保存的记录key
    public static final String aiKey="ai";


    //模版制作保存的key
    public static final String templateKey="template";

    //文件分享保存的key
    public static final String shareKey="share";

}
