/*
 * Plain serializable holder for app configuration values. It keeps per-area image codes that, per
 * the field notes, are compared to decide whether images need refreshing, along with base and
 * share URLs, share limits, update and maintenance flags with their text, and payment and font
 * settings. It has only getters and setters with no validation, so unset ints read as 0 and unset
 * strings as null.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * Serializable, so an instance can be written out whole with Java serialization or placed in a
 * Bundle or Intent extra; every field is a primitive or a String.
 */
public class AppBean implements Serializable {

    public int getVmCode() {
        return vmCode;
    }

    public void setVmCode(int vmCode) {
        this.vmCode = vmCode;
    }

    public int getVhCode() {
        return vhCode;
    }

    public void setVhCode(int vhCode) {
        this.vhCode = vhCode;
    }

    public int getVqCode() {
        return vqCode;
    }

    public void setVqCode(int vqCode) {
        this.vqCode = vqCode;
    }

    public int getVmMCode() {
        return vmMCode;
    }

    public void setVmMCode(int vmMCode) {
        this.vmMCode = vmMCode;
    }

    public int getVoCode() {
        return voCode;
    }

    public void setVoCode(int voCode) {
        this.voCode = voCode;
    }

    public int getvCode() {
        return vCode;
    }

    public void setvCode(int vCode) {
        this.vCode = vCode;
    }

    public int getVqMCode() {
        return vqMCode;
    }

    public void setVqMCode(int vqMCode) {
        this.vqMCode = vqMCode;
    }

    public int getVhMCode() {
        return vhMCode;
    }

    public void setVhMCode(int vhMCode) {
        this.vhMCode = vhMCode;
    }

    /**
     * Each int code defaults to 0, so a bean that never had a code set reports 0 for it.
     */
    private int vhCode;//历史图片的code,如果不一样,则去更新图片
    private int vqCode;//舞圈的图片code,如果不一样,则去更新图片
    private int voCode;//广告图片的code,如果不一样,则去更新图片
    private int vmMCode;//首页底部图片的code,如果不一样,则去更新图片
    private int vmCode;//首页图片的code,如果不一样,则去更新图片
    private int vCode;//分享面板图片的code,如果不一样,则去更新图片
    /**
     * Unlike the codes around it, v1 is a String, so when unset it reads as null rather than 0.
     */
    private String v1;//老版本图片的标记,如果不一样,则去更新图片
    private int vqMCode;//舞圈底部图片的code,如果不一样,则去更新图片
    private int vhMCode;//史图底部图片的code,如果不一样,则去更新图片
    private String baseUrl;
    private String shareBaseUrl;
    private String defalutImgUrl;
    /**
     * The three share counts are plain ints with no range check; their setters store zero or
     * negative values as given.
     */
    private int shareWordNum;
    private int shareImgNum;
    private int shareMaxNum;
    /**
     * masterUp, repair and mustUp are stored as ints, and no accepted values are enforced here.
     */
    private int masterUp;
    private int repair;

    public String getMpId() {
        return mpId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    /**
     * Stored as a String and, like every other field here, null until set.
     */
    private String mpId;

    public void setWxPayUrl(String wxPayUrl) {
        this.wxPayUrl = wxPayUrl;
    }

    public void setJsFontUrl(String jsFontUrl) {
        this.jsFontUrl = jsFontUrl;
    }

    /**
     * Stores the parameter js into jsFont, which getJsFont returns.
     */
    public void setJsFont(String js) {
        this.jsFont = js;
    }

    /**
     * wxPayUrl, jsFontUrl and jsFont are only written through the setters above; none is derived
     * from another.
     */
    private String wxPayUrl;
    private String jsFontUrl;
    private String jsFont;

    public String getWxPayUrl() {
        return wxPayUrl;
    }

    public String getJsFontUrl() {
        return jsFontUrl;
    }

    public String getJsFont() {
        return jsFont;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getShareBaseUrl() {
        return shareBaseUrl;
    }

    public void setShareBaseUrl(String shareBaseUrl) {
        this.shareBaseUrl = shareBaseUrl;
    }

    public String getDefalutImgUrl() {
        return defalutImgUrl;
    }

    public void setDefalutImgUrl(String defalutImgUrl) {
        this.defalutImgUrl = defalutImgUrl;
    }

    public int getShareWordNum() {
        return shareWordNum;
    }

    public void setShareWordNum(int shareWordNum) {
        this.shareWordNum = shareWordNum;
    }

    public int getShareImgNum() {
        return shareImgNum;
    }

    public void setShareImgNum(int shareImgNum) {
        this.shareImgNum = shareImgNum;
    }

    public int getShareMaxNum() {
        return shareMaxNum;
    }

    public void setShareMaxNum(int shareMaxNum) {
        this.shareMaxNum = shareMaxNum;
    }

    public int getMasterUp() {
        return masterUp;
    }

    public void setMasterUp(int masterUp) {
        this.masterUp = masterUp;
    }

    public int getRepair() {
        return repair;
    }

    public void setRepair(int repair) {
        this.repair = repair;
    }

    public String getRepairDesc() {
        return repairDesc;
    }

    public void setRepairDesc(String repairDesc) {
        this.repairDesc = repairDesc;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public void setRepairTime(String repairTime) {
        this.repairTime = repairTime;
    }

    public int getMustUp() {
        return mustUp;
    }

    public void setMustUp(int mustUp) {
        this.mustUp = mustUp;
    }

    public String getUpDesc() {
        return upDesc;
    }

    public void setUpDesc(String upDesc) {
        this.upDesc = upDesc;
    }

    /**
     * repairDesc and repairTime are free text; repairTime is held as a String, so this class does
     * no time parsing or checking.
     */
    private String repairDesc;

    private String repairTime;

    /**
     * mustUp and upDesc are independent fields; nothing here keeps them consistent with each other
     * or with masterUp.
     */
    private int mustUp;

    private String upDesc;
}
