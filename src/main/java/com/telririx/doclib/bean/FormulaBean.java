package com.telririx.doclib.bean;

import java.io.Serializable;

/**
 * A spreadsheet function from the formula list (assets json/xlsx-formula.json): its tag (e.g.
 * SUM), what it does, how it is written and an example.
 */
public class FormulaBean implements Serializable {
    private String tag;
    private String desc;
    private String explain;
    private String example;

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }

    public String getExplain() {
        return explain;
    }

    public String getExample() {
        return example;
    }
}
