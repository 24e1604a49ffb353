/*
 * Stores version data as eight int fields and three logo URL strings, with plain getters and
 * setters and no checks. The ints are primitives, so an unset one reads as 0, while an unset URL
 * string reads as null.
 */
package cc.norsavio.lib.bean;

public class VersionBean {




    private int bd;
    /**
     * No setter in this bean validates its argument, so any int, including a negative one, is
     * stored as given.
     */
    private int code;
    /**
     * The three logo URLs are independent fields and none falls back to another, so a null
     * ext2LogoUrl stays null even when logoUrl is set.
     */
    private String ext2LogoUrl;
    private String extLogoUrl;
    private int hr;
    private int hw;
    private String logoUrl;
    private int mi;
    private int op;
    private int qq;
    private int vo;

    public int getBd() {
        return bd;
    }

    public int getCode() {
        return code;
    }

    public String getExt2LogoUrl() {
        return ext2LogoUrl;
    }

    public String getExtLogoUrl() {
        return extLogoUrl;
    }

    public int getHr() {
        return hr;
    }

    public int getHw() {
        return hw;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getMi() {
        return mi;
    }

    public int getOp() {
        return op;
    }

    public int getQq() {
        return qq;
    }

    public int getVo() {
        return vo;
    }

    public void setBd(int bd) {
        this.bd = bd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExt2LogoUrl(String ext2LogoUrl) {
        this.ext2LogoUrl = ext2LogoUrl;
    }

    public void setExtLogoUrl(String extLogoUrl) {
        this.extLogoUrl = extLogoUrl;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setHw(int hw) {
        this.hw = hw;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMi(int mi) {
        this.mi = mi;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public void setVo(int vo) {
        this.vo = vo;
    }
}
