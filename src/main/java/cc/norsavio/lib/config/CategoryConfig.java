/*
 * Defines three category ids and collects them, in the order 1, 2, 3, into categoryIds when the
 * class loads.
 */
package cc.norsavio.lib.config;

import java.util.ArrayList;
import java.util.List;

public class CategoryConfig {
    public static final int categoryOne = 1;
    public static final int categoryTwo = 2;
    public static final int categoryThree = 3;
    /**
     * Public and mutable, so a caller that adds to it changes the list for the whole process.
     */
    public static final List<Integer> categoryIds = new ArrayList<>();
    static {
        categoryIds.add(categoryOne);
        categoryIds.add(categoryTwo);
        categoryIds.add(categoryThree);
    }

}
