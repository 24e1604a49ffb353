/*
 * A plain holder of one upload's state, filled through setters. key names the stored file, percent
 * is the progress so far, and info is the upload library's response, with type telling which of
 * these the message reports.
 */
package org.privevio.lib.event;

import com.qiniu.android.http.ResponseInfo;

/**
 * Progress and result of an upload to storage.
 */
public class QiniuEventMsg {
    private int type;
    private String key;
    private double percent;
    private ResponseInfo info;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public ResponseInfo getInfo() {
        return info;
    }

    public void setInfo(ResponseInfo info) {
        this.info = info;
    }
}
