package com.telririx.doclib.bean;

/**
 * An OCR service token with the addresses of its general and accurate recognition; timestamp is
 * when the app received it, in seconds.
 */
public class OcrTokenBean {
    private String access_token;
    private String general_basic_url;
    private String accurate_basic_url;
    private long timestamp;

    public String getAccess_token() {
        return access_token;
    }

    public String getGeneral_basic_url() {
        return general_basic_url;
    }

    public String getAccurate_basic_url() {
        return accurate_basic_url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
