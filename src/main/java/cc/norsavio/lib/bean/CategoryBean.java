/*
 * A named category with an int id and its CategoryItemBean children. getItems returns the stored
 * list, which is null when none was filled in.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class CategoryBean {

    private int id;
    private List<CategoryItemBean> items;
    private String name;

    public int getId() {
        return id;
    }

    public List<CategoryItemBean> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }
}
