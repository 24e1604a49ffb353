package com.telririx.doclib.utils;

/**
 * Plain text from the editor's HTML, and text made safe to put into it.
 */
public class HtmlUtils {

    /** The text of an HTML fragment: tags dropped and the common entities turned back. */
    public static String HtmlToStr(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** A text with the characters HTML reserves escaped, for a line of the editor. */
    public static String changeStr(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Editor HTML as its preview shows it: the markup kept and line breaks made <br>. */
    public static String changeHtml(String txt) {
        if (txt == null) {
            return "";
        }
        return txt.replace("\r\n", "\n").replace("\n", "<br>");
    }
}
