/*
 * Holds fourteen read-only strings in two parallel sets of seven. Each name in one set has a
 * counterpart carrying the qn prefix, such as full and qnFull or share and qnShare. No setters
 * exist, and the getters return the fields as stored, so every value is null until filled by
 * reflection-based code.
 */
package cc.norsavio.lib.bean;

public class ImgSuffixsBean {

    private String full;
    private String fullCover;
    private String half;
    private String halfCover;
    private String list;
    private String mpShare;
    private String qnFull;
    private String qnFullCover;
    private String qnHalf;
    private String qnHalfCover;
    private String qnList;
    private String qnMpShare;
    private String qnShare;
    private String share;

    public String getFull() {
        return full;
    }

    public String getFullCover() {
        return fullCover;
    }

    public String getHalf() {
        return half;
    }

    public String getHalfCover() {
        return halfCover;
    }

    public String getList() {
        return list;
    }

    public String getMpShare() {
        return mpShare;
    }

    public String getQnFull() {
        return qnFull;
    }

    public String getQnFullCover() {
        return qnFullCover;
    }

    public String getQnHalf() {
        return qnHalf;
    }

    public String getQnHalfCover() {
        return qnHalfCover;
    }

    public String getQnList() {
        return qnList;
    }

    public String getQnMpShare() {
        return qnMpShare;
    }

    public String getQnShare() {
        return qnShare;
    }

    public String getShare() {
        return share;
    }
}
