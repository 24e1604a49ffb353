/*
 * Holds one VIP plan row as plain mutable properties, each set and read through its own setter and
 * getter with no checks.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * A VIP plan as viprecharge.html shows it.
 */
public class JsVipBean implements Serializable {
    /**
     * The numeric id and the separate idname string are set independently, and nothing here keeps
     * the two in step.
     */
    private int id;
    private String idname;
    private String name;
    /**
     * The price is a bare float with no currency, and unit is a free string kept beside it.
     */
    private float price;
    private String unit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdname() {
        return idname;
    }

    public void setIdname(String idname) {
        this.idname = idname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
