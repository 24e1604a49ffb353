/*
 * Pairs a nickname with the list of VIP plans as two independent settable properties.
 */
package org.privevio.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What viprecharge.html is given: the nickname and the plans.
 */
public class JsVipInfoBean implements Serializable {
    private String nickname;
    /**
     * List is not itself Serializable, so serializing this bean needs a serializable
     * implementation such as ArrayList here; the field is null when never set.
     */
    private List<JsVipBean> data;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<JsVipBean> getData() {
        return data;
    }

    public void setData(List<JsVipBean> data) {
        this.data = data;
    }
}
