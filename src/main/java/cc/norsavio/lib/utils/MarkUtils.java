/*
 * Converts an HTML fragment into a Markdown-like string that mixes Markdown prefixes with inline
 * HTML tags, plus per-line alignment and indent styles. htmlToMarkdown resets three static fields,
 * then appendNodes walks the parsed body depth-first, calling appendTagMarkup before and after
 * each element's children. appendTagMarkup appends text, tag markup and internal list markers to
 * markdownBuilder, and records block styles in lineStyles keyed by line index. htmlToMarkdown then
 * splits the result into lines, turns the list markers into numbered, bulleted or checkbox
 * prefixes, and measures each styled line's visible length. Because this state is static, the
 * helpers rely on htmlToMarkdown having initialised it first.
 */
package cc.norsavio.lib.utils;

import android.graphics.Color;
import android.text.TextUtils;

import cc.norsavio.utilslib.utils.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class MarkUtils {

    /**
     * Output for the current conversion; htmlToMarkdown resets it before each walk and reads it
     * back once the walk ends.
     */
    public static StringBuilder markdownBuilder;
    /**
     * Maps an output line index to a Map<String, Object> holding "idx" and either "align" or
     * "textIndent"; htmlToMarkdown later adds "len". A later style recorded for the same line
     * replaces the earlier entry.
     */
    public static Map<Integer, Object> lineStyles;
    /**
     * 累计文本长度，不含换行符和回车符
     */
    public static int textLength;

    /**
     * Returns null for empty input or for a body with no child nodes. Otherwise returns a map with
     * "markdown", "lineStyles" and "timeStamp", the last in whole seconds since the epoch.
     */
    public static Map<String, Object> htmlToMarkdown(String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }

        String preParserStr = html;
        // Spacing entities become plain spaces before parsing, so Jsoup does not decode them into
        // non-breaking or other Unicode spaces.
        preParserStr = preParserStr.replaceAll("&nbsp;", " ");
        preParserStr = preParserStr.replaceAll("&ensp;", " ");
        preParserStr = preParserStr.replaceAll("&emsp;", " ");
        preParserStr = preParserStr.replaceAll("&thinsp;", " ");
        Document document = Jsoup.parse(preParserStr);
        if (document == null) {
            return null;
        }
        Element body = document.body();
        if (body == null) {
            return null;
        }

        List<Node> nodes = body.childNodes();
        if (nodes == null || nodes.size() == 0) {
            return null;
        }

        // The static state is reset here; appendNodes and appendTagMarkup write into it, so this
        // must come before the walk.
        markdownBuilder = new StringBuilder();
        lineStyles = new HashMap<>();
        textLength = 0;
        appendNodes(nodes);

        // 处理标记
        String markdown = markdownBuilder.toString();
        // Limit -1 keeps trailing empty lines, so indexes line up with the lineStyles keys, which
        // were computed with the same split.
        String[] split = markdown.split("\r\n|\n|\r", -1);
        if (split != null && split.length > 0) {
            int length = split.length;
            // These flags carry across lines, because a list marker opens on one line and closes
            // on a later one. When choosing a prefix, ordered beats unordered, which beats
            // checkbox.
            Boolean isCheckbox = false;
            Boolean isUnorderedList = false;
            Boolean isOrderedList = false;
            int orderIdx = 1;
            for (int i = 0; i < length; i++) {
                String str = split[i];
                if (!TextUtils.isEmpty(str)) {
                    // Visible line with only the list and checkbox markers removed; other inline
                    // tags such as <strong> stay.
                    String withoutTag = str
                            .replaceAll("<task>", "")
                            .replaceAll("</task>", "")
                            .replaceAll("<ul>", "")
                            .replaceAll("</ul>", "")
                            .replaceAll("<ol>", "")
                            .replaceAll("</ol>", "")
                            .replaceAll("<selected>", "")
                            .replaceAll("</selected>", "");
                    // Opening markers count only at the start of a line; appendTagMarkup makes ul
                    // and ol start on a fresh line before their marker is written.
                    if (split[i].startsWith("<task>")) {
                        isCheckbox = true;
                    } else if (split[i].startsWith("<ul>")) {
                        isUnorderedList = true;
                    } else if (split[i].startsWith("<ol>")) {
                        isOrderedList = true;
                    }

                    // A line that starts with a closing marker holds the text after the list, so
                    // the flag is cleared before a prefix is chosen and that line gets none.
                    if (split[i].startsWith("</task>") || split[i].startsWith("</selected></task>")) {
                        isCheckbox = false;
                    } else if (split[i].startsWith("</ul>")) {
                        isUnorderedList = false;
                    } else if (split[i].startsWith("</ol>")) {
                        isOrderedList = false;
                        orderIdx = 1;
                    }
                    // For the lines "<ol>first" and "second</ol>", the first becomes "1. first"
                    // and the second "2. second"; the closing marker then resets the counter to 1.
                    if (isOrderedList) {
                        withoutTag = orderIdx + ". " + withoutTag;
                        orderIdx++;
                    } else if (isUnorderedList) {
                        withoutTag = "* " + withoutTag;
                    } else if (isCheckbox) {
                        // <selected> comes from an li whose style has background-image, giving a
                        // checked box.
                        if (split[i].indexOf("<selected>") > -1) {
                            withoutTag = "* [x] " + withoutTag;
                        } else {
                            withoutTag = "* [ ] " + withoutTag;
                        }
                    }
                    // A closing marker later in the line still leaves this line prefixed but ends
                    // the list for the lines after it. The else-if chain clears only one flag per
                    // line.
                    if (split[i].indexOf("</task>") > -1) {
                        isCheckbox = false;
                    } else if (split[i].indexOf("</ul>") > -1) {
                        isUnorderedList = false;
                    } else if (split[i].indexOf("</ol>") > -1) {
                        isOrderedList = false;
                        orderIdx = 1;
                    }
                    split[i] = withoutTag;
                }
            }
            // Each styled line's "len" is its visible text length after prefixing, because Jsoup
            // strips the inline tags. For example, "1. <strong>ab</strong>" gives 5.
            Iterator<Integer> iterator = lineStyles.keySet().iterator();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                // Keys past the last line, or keys pointing at an empty line, get no "len".
                if (split.length <= next || TextUtils.isEmpty(split[next])) {
                    continue;
                }
                Document doument = Jsoup.parse(split[next]);
                if (doument == null) {
                    continue;
                }
                Element body1 = doument.body();
                if (body1 == null) {
                    continue;
                }
                String bodyText = body1.text();
                String bodyText1 = TextUtils.isEmpty(bodyText) ? "" : bodyText.replaceAll("\r\n|\n|\r", "");
                // Every value put into lineStyles by appendTagMarkup is a HashMap<String, Object>,
                // so this cast holds.
                Map<String, Object> obj = (Map<String, Object>) lineStyles.get(next);
                if (obj != null) {
                    obj.put("len", bodyText1.length());
                }

            }
        }

        Map<String, Object> resultMap = new HashMap<>();
        // Lines are rejoined with \n, so any \r\n or \r from the input text comes out as \n.
        resultMap.put("markdown", String.join("\n", split));
        resultMap.put("lineStyles", lineStyles);
        resultMap.put("timeStamp", System.currentTimeMillis() / 1000L);

        return resultMap;
    }

    /**
     * Depth-first walk: each element gets its opening markup, then its children, then its closing
     * markup. Nodes that are neither elements nor text, such as comments, are skipped.
     */
    public static void appendNodes(List<Node> nodes) {
        if (nodes == null || nodes.size() == 0) {
            return;
        }
        for (Node node : nodes) {
            if (node == null) {
                continue;
            }
            if (node instanceof Element) {
                appendTagMarkup((Element) node, false);
                appendNodes(node.childNodes());
                appendTagMarkup((Element) node, true);
            } else if (node instanceof TextNode) {
                // The counted length excludes line breaks, but the appended text keeps them, so a
                // line break inside text starts a new output line.
                String text = ((TextNode) node).getWholeText().replaceAll("\r\n|\n|\r", "");
                textLength += text.length();
                markdownBuilder.append(((TextNode) node).getWholeText());
            }
        }
    }

    /**
     * Appends markup for node when end is false (opening) or true (closing), first from its tag
     * name and then from its attributes. Any exception, such as a non-numeric font size or an
     * unparseable colour, is caught below; the markup already appended stays in place.
     */
    public static void appendTagMarkup(Element node, Boolean end) {
        try {

            String trim = node.tagName().toLowerCase();
            if (TextUtils.isEmpty(trim)) {
                trim = "";
            }
            int FONT = -1;
            int INS = 5;
            int S = 6;
            int STRIKE = 7;
            int DEL = 8;
            int BR = 9;
            int HR = 10;
            int UL = 11;
            int OL = 12;
            int IMG = 13;
            // Tags map to codes 0 to 13. Any other tag keeps -1 and emits nothing here, though its
            // attributes are still processed.
            switch (trim) {
                case "strong":
                    FONT = 1;
                    break;
                case "b":
                    FONT = 0;
                    break;
                case "i":
                    FONT = 2;
                    break;
                case "em":
                    FONT = 3;
                    break;
                case "u":
                    FONT = 4;
                    break;
                case "ins":
                    FONT = INS;
                    break;
                case "s":
                    FONT = S;
                    break;
                case "strike":
                    FONT = STRIKE;
                    break;
                case "del":
                    FONT = DEL;
                    break;
                case "br":
                    FONT = BR;
                    break;
                case "hr":
                    FONT = HR;
                    break;
                case "ul":
                    FONT = UL;
                    break;
                case "ol":
                    FONT = OL;
                    break;
                case "img":
                    FONT = IMG;
                    break;
            }

            // b and strong become <strong>, i and em become <em>, u and ins become <u>, and s,
            // strike and del become <del>. br adds a line break only when opening, and hr adds
            // <hr/> only when opening.
            switch (FONT) {
                case 0:
                    markdownBuilder.append(end ? "</strong>" : "<strong>");
                    break;
                case 2:
                    markdownBuilder.append(end ? "</em>" : "<em>");
                    break;
                case 4:
                    markdownBuilder.append(end ? "</u>" : "<u>");
                    break;
                case 5:
                    markdownBuilder.append(end ? "</u>" : "<u>");
                    break;
                case 7:
                    markdownBuilder.append(end ? "</del>" : "<del>");
                    break;
                case 1:
                    markdownBuilder.append(end ? "</strong>" : "<strong>");
                    break;
                case 3:
                    markdownBuilder.append(end ? "</em>" : "<em>");
                    break;
                case 6:
                    markdownBuilder.append(end ? "</del>" : "<del>");
                    break;
                case 8:
                    markdownBuilder.append(end ? "</del>" : "<del>");
                    break;
                case 9:
                    markdownBuilder.append(end ? "" : "\n");
                    break;
                case 10:
                    markdownBuilder.append(end ? "" : "<hr/>");
                    break;
                case 11:
                    // ul and ol start on a fresh line, so the marker written for their class
                    // attribute begins a line, as htmlToMarkdown's startsWith checks require.
                    if (!markdownBuilder.toString().endsWith("\n") && !end) {
                        markdownBuilder.append("\n");
                    }
                    break;
                case 12:
                    if (!markdownBuilder.toString().endsWith("\n") && !end) {
                        markdownBuilder.append("\n");
                    }
                    break;
                case 13:
                    // img emits "![]" here; its src attribute later appends "(url)" to complete
                    // ![](url).
                    if (!end) {
                        markdownBuilder.append("![]");
                    }
                    break;
            }

            String[] markdownStrList = markdownBuilder.toString().split("\r\n|\n|\r", -1);

            Attributes attributes = node.attributes();
            if (attributes != null) {
                // The list is copied so it can be reordered. The first style attribute is moved to
                // the end, so its tags nest inside those from class, color or size.
                List<Attribute> attributeList = new ArrayList<>(attributes.asList());
                int len = attributeList.size();
                for (int i = 0; i < len; i++) {
                    if (attributeList.get(i) == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(attributeList.get(i).getKey()) &&
                            attributeList.get(i).getKey().toLowerCase().trim().equals("style")) {
                        Attribute attribute = attributeList.remove(i);
                        attributeList.add(attribute);
                        break;
                    }
                }
                // When closing, the order is reversed so tags close innermost first. For example,
                // [color, style] opens <span ...><font ...> and closes </font></span>.
                if (end) {
                    List<Attribute> attributeListNew = new ArrayList<>();
                    for (int i = len - 1; i >= 0; i--) {
                        attributeListNew.add(attributeList.get(i));
                    }
                    attributeList = attributeListNew;
                }
                for (Attribute attribute : attributeList) {
                    if (attribute == null || TextUtils.isEmpty(attribute.getKey())) {
                        continue;
                    }
                    // Attribute keys map to codes: class 0, color 1, size 2, align 3, style 4, src
                    // 5; any other key keeps -1 and is ignored. Values are lowercased, except src,
                    // which is appended as written.
                    int COLOR = -1;
                    int CLASS = 0;
                    int SIZE = 1;
                    int FACE = 2;
                    int ALIGN = 3;
                    int STYLE = 4;
                    int SRC = 5;
                    String value = attribute.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        value = value.toLowerCase();
                    } else {
                        value = "";
                    }
                    switch (attribute.getKey().toLowerCase().trim()) {
                        case "src":
                            COLOR = SRC;
                            break;
                        case "style":
                            COLOR = STYLE;
                            break;
                        case "class":
                            COLOR = CLASS;
                            break;
                        case "color":
                            COLOR = SIZE;
                            break;
                        case "size":
                            COLOR = FACE;
                            break;
                        case "align":
                            COLOR = ALIGN;
                            break;
                    }

                    switch (COLOR) {
                        case 0:
                            // A class on ul becomes <task> when it is custom-order-ul and <ul>
                            // otherwise; any class on ol becomes <ol>. Without a class, no list
                            // marker is written.
                            if (trim.equals("ul")) {
                                if (value.equals("custom-order-ul")) {
                                    markdownBuilder.append(end ? "</task>" : "<task>");
                                } else {
                                    markdownBuilder.append(end ? "</ul>" : "<ul>");
                                }
                            }
                            if (trim.equals("ol")) {
                                markdownBuilder.append(end ? "</ol>" : "<ol>");
                            }
                            break;
                        case 1:
                            if (trim.equals("font") && !TextUtils.isEmpty(value)) {
                                markdownBuilder.append(end ? "</span>" : "<span style=\"color: " + value + ";\">");
                            }
                            break;
                        case 2:
                            if (trim.equals("font") && !TextUtils.isEmpty(value)) {
                                int fontSize = 15;
                                // Integer.valueOf throws on a non-numeric size, which ends this
                                // call through the catch. Sizes 4 to 7 map to 16, 18, 22 and 24
                                // px; for example, size="6" opens <font style="font-size: 22px;">.
                                // Other sizes stay at 15 and emit nothing when opening or closing,
                                // so the tags stay paired.
                                int sizeValue = Integer.valueOf(value);
                                if (sizeValue == 7) {
                                    fontSize = 24;
                                } else if (sizeValue == 6) {
                                    fontSize = 22;
                                } else if (sizeValue == 5) {
                                    fontSize = 18;
                                } else if (sizeValue == 4) {
                                    fontSize = 16;
                                }
                                if (fontSize > 15) {
                                    markdownBuilder.append(end ? "</font>" : "<font style=\"font-size: " + fontSize + "px;\">");
                                }
                            }
                            break;
                        case 3:
                            // Block alignment is recorded only when opening, against the line the
                            // block starts on, with idx set to the text length before its content.
                            if ((trim.equals("div") || trim.equals("blockquote") || trim.equals("p")) && !end) {
                                if (value.trim().equals("right") || value.trim().equals("center")) {
                                    Map<String, Object> lineStyle = new HashMap<>();
                                    lineStyle.put("align", value);
                                    lineStyle.put("idx", textLength);
                                    lineStyles.put(markdownStrList.length - 1, lineStyle);
                                }
                            }
                            break;
                        case 4:
                            // Declarations come back in reverse order when closing, matching the
                            // reversed attribute order.
                            Map<String, String> styleMap = parseStyle(value, end);
                            if (styleMap != null) {
                                Iterator<String> iterator = styleMap.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String styleValue = styleMap.get(key);

                                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(styleValue)) {
                                        continue;
                                    }
                                    // A 40px left margin (margin: 0 0 0 40px, or margin-left: 40px
                                    // or 40) marks the line as indented by 1.5em. text-align right
                                    // or center marks its alignment.
                                    if ((trim.equals("div") || trim.equals("blockquote") || trim.equals("p")) && !end) {
                                        if (key.trim().equals("margin")) {
                                            if (styleValue.trim().equals("0 0 0 40px")) {
                                                Map<String, Object> lineStyle = new HashMap<>();
                                                lineStyle.put("textIndent", "1.5em");
                                                lineStyle.put("idx", textLength);
                                                lineStyles.put(markdownStrList.length - 1, lineStyle);
                                            }
                                        } else if (key.trim().equals("margin-left")) {
                                            if (styleValue.trim().equals("40px") || styleValue.trim().equals("40")) {
                                                Map<String, Object> lineStyle = new HashMap<>();
                                                lineStyle.put("textIndent", "1.5em");
                                                lineStyle.put("idx", textLength);
                                                lineStyles.put(markdownStrList.length - 1, lineStyle);
                                            }
                                        } else if (key.trim().equals("text-align")) {
                                            if (styleValue.trim().equals("right") || styleValue.trim().equals("center")) {
                                                Map<String, Object> lineStyle = new HashMap<>();
                                                lineStyle.put("align", styleValue);
                                                lineStyle.put("idx", textLength);
                                                lineStyles.put(markdownStrList.length - 1, lineStyle);
                                            }
                                        }
                                    }
                                    // For img, style only feeds the block checks above, which need
                                    // div, blockquote or p, so no markup comes from it.
                                    if (trim.equals("img")) {
                                        continue;
                                    }
                                    if (trim.equals("li")) {
                                        if (key.trim().equals("background-image")) {
                                            markdownBuilder.append(end ? "</selected>" : "<selected>");
                                        }
                                        continue;
                                    }
                                    // font-size and color pass the lowercased value through. Any
                                    // background colour that is not near white becomes one fixed
                                    // highlight colour.
                                    if (key.trim().equals("font-size")) {
                                        markdownBuilder.append(end ? "</font>" : "<font style=\"font-size: " + styleValue + ";\">");
                                    } else if (key.trim().equals("color")) {
                                        markdownBuilder.append(end ? "</span>" : "<span style=\"color: " + styleValue + ";\">");
                                    } else if (key.trim().equals("background-color")) {
                                        if (!isWhiteColor(styleMap.get(key))) {
                                            markdownBuilder.append(end ? "</label>" : "<label style=\"background-color: rgba(255, 245, 121, .5);\">");
                                        }
                                    }
                                }
                            }
                            break;
                        case 5:
                            // The original-case value is used so the URL is not altered by the
                            // lowercasing above.
                            if (!end && trim.equals("img") && !TextUtils.isEmpty(value)) {
                                markdownBuilder.append("(" + attribute.getValue() + ")");
                            }
                            break;
                    }


                }

            }

        } catch (Exception ex) {

        }

    }

    /**
     * Splits a CSS declaration list on ";" and each declaration on its first ":", so values that
     * contain colons stay whole. isEnd walks the declarations backwards: "color: red; font-size:
     * 14px" yields color then font-size when opening, and font-size then color when closing. A
     * repeated property keeps its first position but takes the last value read.
     */
    public static Map<String, String> parseStyle(String style, Boolean isEnd) {
        Map<String, String> linkHashMap = new LinkedHashMap<>();
        String[] split = style.split(";");
        if (split.length > 0) {
            int start = isEnd ? split.length - 1 : 0;
            int end = isEnd ? -1 : split.length;
            int dx = isEnd ? -1 : 1;

            int idx = start;
            while (idx != end) {
                String property = split[idx].trim();
                // idx advances before the emptiness check, so skipping a blank declaration, such
                // as the gap in "a:1;;b:2", cannot stall the loop.
                idx += dx;
                if (TextUtils.isEmpty(property)) {
                    continue;
                }
                String[] keyValue = property.split(":", 2);
                // Declarations without a colon are dropped.
                if (keyValue.length == 2) {
                    linkHashMap.put(keyValue[0].trim(), keyValue[1].trim());
                }
            }
        }
        return linkHashMap;
    }

    /**
     * Returns true for an empty colour, or when ColorUtils.normalizeColor gives an empty result,
     * so no highlight is added. Otherwise every channel must be at least 250: #FAFAFA counts as
     * white, but #F9FFFF does not.
     */
    public static boolean isWhiteColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return true;
        }
        String hexColor = ColorUtils.normalizeColor(color);
        if (!TextUtils.isEmpty(hexColor)) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse; the catch
            // in appendTagMarkup then stops that element's remaining attributes.
            int colorInt = Color.parseColor(hexColor);
            if (Color.red(colorInt) >= 250 &&
                    Color.green(colorInt) >= 250 &&
                    Color.blue(colorInt) >= 250) {
                return true;
            }
            return false;
        }
        return true;
    }
}
