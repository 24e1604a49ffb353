/*
 * Holds seven read-only settings: six address strings and a list of download format strings. No
 * setter exists, so each value stays null unless filled by reflection-based code.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class CustomerConfBean {

    private String baseUrl;
    private String cmsgUrl;
    private String customerUrl;
    private String customerlogoUrl;
    private List<String> downFormats;
    private String qyUrl;
    private String wxCustomerUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCmsgUrl() {
        return cmsgUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getCustomerlogoUrl() {
        return customerlogoUrl;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this bean's value too.
     */
    public List<String> getDownFormats() {
        return downFormats;
    }

    public String getQyUrl() {
        return qyUrl;
    }

    public String getWxCustomerUrl() {
        return wxCustomerUrl;
    }
}
