/*
 * Groups a list of BannerItemBean entries under an integer id. Both are read-only and default to 0
 * and null.
 */
package cc.norsavio.lib.bean;

import java.util.List;

public class BannerBean {

    private int id;
    private List<BannerItemBean> items;

    public int getId() {
        return id;
    }

    public List<BannerItemBean> getItems() {
        return items;
    }
}
