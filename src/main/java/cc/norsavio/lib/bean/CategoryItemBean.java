/*
 * One item in a category, with its own id, a name and the parent categoryId. setCategoryId is the
 * only way to change a value after creation.
 */
package cc.norsavio.lib.bean;

public class CategoryItemBean {

    private int categoryId;
    private int id;
    private String name;

    public int getCategoryId() {
        return categoryId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
