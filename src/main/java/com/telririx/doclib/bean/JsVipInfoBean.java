package com.telririx.doclib.bean;

import java.util.List;

/**
 * What the VIP page (vip.html) is given through Vip.setData: the user's nickname and the plans.
 */
public class JsVipInfoBean {
    private String nickname;
    private List<VipBean> vips;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setVips(List<VipBean> vips) {
        this.vips = vips;
    }
}
