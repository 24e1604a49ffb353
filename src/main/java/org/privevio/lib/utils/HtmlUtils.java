package org.privevio.lib.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading note html: its text, first line and images, and escaping text for a quoted script
 * string.
 */
public class HtmlUtils {

    /** The text of the html, without tags. */
    public static String HtmlToStr(String html) {
        if (html == null) {
            return "";
        }
        return Jsoup.parse(html).text().trim();
    }

    /** The text of the first block of the html, which the note takes as its title. */
    public static String getTitle(String html) {
        if (html == null) {
            return "";
        }
        Document doc = Jsoup.parse(html);
        for (Element e : doc.body().children()) {
            String text = e.text().trim();
            if (!text.isEmpty()) {
                return text;
            }
        }
        return doc.body().ownText().trim();
    }

    /** The src of every img in the html, in order. */
    public static List<String> getImgStr(String html) {
        List<String> list = new ArrayList<>();
        if (html == null) {
            return list;
        }
        for (Element img : Jsoup.parse(html).select("img[src]")) {
            list.add(img.attr("src"));
        }
        return list;
    }

    public static boolean isHtml(String str) {
        return str != null && str.matches("(?s).*<[a-zA-Z][^>]*>.*");
    }

    /** Whether two htmls are the same, ignoring null. */
    public static boolean equalHtml(String html1, String html2) {
        return html1 != null && html1.equals(html2);
    }

    /** The html escaped for a single-quoted script string. */
    public static String changeHtml(String html) {
        return changeStr(html);
    }

    /** The text escaped for a single-quoted script string. */
    public static String changeStr(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "").replace("\n", "\\n");
    }
}
