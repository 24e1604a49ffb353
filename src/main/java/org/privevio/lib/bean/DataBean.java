package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * The envelope of the notes server's answers: stateCode (0 is success), msg and data. Each answer
 * has its own subclass, by which the screens tell the answers apart.
 */
public class DataBean<T> implements Serializable {
    private int stateCode;
    private String msg;
    private T data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
