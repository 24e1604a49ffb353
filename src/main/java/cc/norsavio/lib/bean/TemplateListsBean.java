package cc.norsavio.lib.bean;

import java.util.List;

/**
 * Pairs a state code with a list of TemplateBean, returned as stored and null when unset; msg has
 * no getter.
 */
public class TemplateListsBean {

    private List<TemplateBean> data;
    private String msg;
    private int stateCode;

    public List<TemplateBean> getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
