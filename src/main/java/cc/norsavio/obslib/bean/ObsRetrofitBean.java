/*
 * Describes one HTTP request as a url with header and parameter maps. Only params can be replaced
 * after creation, and the getters return the stored maps themselves.
 */
package cc.norsavio.obslib.bean;

import java.util.Map;

public class ObsRetrofitBean {

    private Map<String, String> headers;
    private Map<String, String> params;
    private String url;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
