/*
 * Holds one VIP plan as id, price, unit and addTime properties.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * A VIP plan.
 */
public class VipBean implements Serializable {
    /**
     * Unlike JsVipBean, this plan carries no idname or name.
     */
    private int id;
    private float price;
    private String unit;
    /**
     * addTime is an int, unlike the long times held in the other beans; 0 when never set.
     */
    private int addTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getAddTime() {
        return addTime;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }
}
