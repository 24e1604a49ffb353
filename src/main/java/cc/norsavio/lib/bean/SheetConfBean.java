/*
 * Carries the sheet section's JS code object key and its two loading image URLs. It has the same
 * string fields as MarkConfBean but no nested jsCode bean and no fonts URL, and unset fields read
 * as null.
 */
package cc.norsavio.lib.bean;

public class SheetConfBean {

    private String jsCodeObjectKey;
    private String loadingImageUrl;
    private String upLoadingImageUrl;

    public String getJsCodeObjectKey() {
        return jsCodeObjectKey;
    }

    public String getLoadingImageUrl() {
        return loadingImageUrl;
    }

    public String getUpLoadingImageUrl() {
        return upLoadingImageUrl;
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
}
