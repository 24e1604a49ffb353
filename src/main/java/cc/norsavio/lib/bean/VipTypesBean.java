/*
 * Carries a state code and a map from Integer keys to lists of Integers; getData returns the map
 * itself, and msg has no getter.
 */
package cc.norsavio.lib.bean;

import java.util.List;
import java.util.Map;

public class VipTypesBean {

    private Map<Integer, List<Integer>> data;
    private String msg;
    private int stateCode;

    public Map<Integer, List<Integer>> getData() {
        return data;
    }

    public int getStateCode() {
        return stateCode;
    }
}
