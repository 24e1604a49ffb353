/*
 * Text and shape styling for one element: alignment, colours, font, border, line, list and spacing
 * settings, read through getters only. Nothing in this class assigns the fields, so each getter
 * returns what was stored by other means, or Java's default (null, false, 0, 0.0f) when nothing
 * was.
 */
package cc.norsavio.slidelib.bean;

public class ElementAttrsBean {

    private String align;
    /**
     * Colours here and in borderColor, color, fill and lineColor are kept as strings; no format is
     * parsed or checked in this class.
     */
    private String backcolor;
    private boolean bold;
    private String borderColor;
    private String borderStyle;
    private int borderWidth;
    /**
     * bulletList and orderedList are independent flags; nothing here stops both being true, so
     * readers decide which one wins.
     */
    private boolean bulletList;
    private String color;
    private boolean em;
    private String fill;
    private String fontname;
    /**
     * Font size is text while widths and spaces are ints, so any numeric parsing of it is left to
     * the caller.
     */
    private String fontsize;
    private String lineColor;
    private float lineHeight;
    private String lineStyle;
    private int lineWidth;
    private String listStyleType;
    private int opacity;
    private boolean orderedList;
    private int paragraphSpace;
    private boolean strikethrough;
    private boolean underline;
    private int wordSpace;

    public String getAlign() {
        return align;
    }

    public String getBackcolor() {
        return backcolor;
    }

    public boolean isBold() {
        return bold;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBorderStyle() {
        return borderStyle;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public boolean isBulletList() {
        return bulletList;
    }

    public String getColor() {
        return color;
    }

    public boolean isEm() {
        return em;
    }

    public String getFill() {
        return fill;
    }

    public String getFontname() {
        return fontname;
    }

    public String getFontsize() {
        return fontsize;
    }

    public String getLineColor() {
        return lineColor;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public String getLineStyle() {
        return lineStyle;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public String getListStyleType() {
        return listStyleType;
    }

    public int getOpacity() {
        return opacity;
    }

    public boolean isOrderedList() {
        return orderedList;
    }

    public int getParagraphSpace() {
        return paragraphSpace;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isUnderline() {
        return underline;
    }

    public int getWordSpace() {
        return wordSpace;
    }
}
