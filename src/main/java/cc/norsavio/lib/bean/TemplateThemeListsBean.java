/*
 * Pairs a state code with a list of TemplateThemeBean, returned as stored; msg is held but has no
 * getter.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class TemplateThemeListsBean {

    private List<TemplateThemeBean> data;
    private String msg;
    private int stateCode;

    public List<TemplateThemeBean> getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
