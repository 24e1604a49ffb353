/*
 * Pairs a theme name with an int res value.
 */
package org.privevio.lib.bean;

import java.io.Serializable;

/**
 * A theme colour to pick.
 */
public class ThemeBean implements Serializable {
    private String name;
    /**
     * res is a plain int, 0 when never set, and nothing here checks it.
     */
    private int res;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
