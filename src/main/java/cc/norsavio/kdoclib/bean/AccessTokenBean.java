/*
 * Token set from the data field of the token answers; field names match the JSON keys, and
 * stamptime can only be set here, not read.
 */
package cc.norsavio.kdoclib.bean;

public class AccessTokenBean {

    private String access_token;
    private String openid;
    private String refresh_token;
    private long stamptime;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setStamptime(long stamptime) {
        this.stamptime = stamptime;
    }
}
