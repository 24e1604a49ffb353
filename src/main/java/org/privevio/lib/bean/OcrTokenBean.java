/*
 * Holds an access token, two endpoint URLs and two long time values as plain properties.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * The OCR service token and its URLs.
 */
public class OcrTokenBean implements Serializable {
    private String access_token;
    /**
     * general_basic_url and accurate_basic_url are kept as two separate URLs, and the caller picks
     * which one a scan is sent to.
     */
    private String general_basic_url;
    private String accurate_basic_url;
    /**
     * expire_in and timestamp are kept apart and nothing here combines them, so any expiry check,
     * and the units it assumes, sits with the caller.
     */
    private long expire_in;
    private long timestamp;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getGeneral_basic_url() {
        return general_basic_url;
    }

    public void setGeneral_basic_url(String general_basic_url) {
        this.general_basic_url = general_basic_url;
    }

    public String getAccurate_basic_url() {
        return accurate_basic_url;
    }

    public void setAccurate_basic_url(String accurate_basic_url) {
        this.accurate_basic_url = accurate_basic_url;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
