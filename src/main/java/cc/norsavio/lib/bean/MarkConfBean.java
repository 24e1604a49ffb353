/*
 * Holds one configuration section as plain fields: a nested MarkJsCodeBean, an object key for JS
 * code, two loading image URLs and a fonts URL. Each getter returns its field as stored and each
 * setter overwrites it with no checks, so any field never set reads as null.
 */
package cc.norsavio.lib.bean;

public class MarkConfBean {

    /**
     * Stays null until setJsCode runs, so code reaching into the nested bean must check this field
     * first.
     */
    private MarkJsCodeBean jsCode;
    private String jsCodeObjectKey;
    private String loadingImageUrl;
    private String upLoadingImageUrl;
    private String vfsFontsUrl;

    public MarkJsCodeBean getJsCode() {
        return jsCode;
    }

    public String getJsCodeObjectKey() {
        return jsCodeObjectKey;
    }

    public String getLoadingImageUrl() {
        return loadingImageUrl;
    }

    public String getUpLoadingImageUrl() {
        return upLoadingImageUrl;
    }

    public String getVfsFontsUrl() {
        return vfsFontsUrl;
    }

    public void setJsCode(MarkJsCodeBean jsCode) {
        this.jsCode = jsCode;
    }

    public void setJsCodeObjectKey(String jsCodeObjectKey) {
        this.jsCodeObjectKey = jsCodeObjectKey;
    }

    public void setLoadingImageUrl(String loadingImageUrl) {
        this.loadingImageUrl = loadingImageUrl;
    }

    public void setUpLoadingImageUrl(String upLoadingImageUrl) {
        this.upLoadingImageUrl = upLoadingImageUrl;
    }

    public void setVfsFontsUrl(String vfsFontsUrl) {
        this.vfsFontsUrl = vfsFontsUrl;
    }
}
