/*
 * Selects the developer code "a1" and maps four codes to display names, so
 * developerNames.get(developerCode) yields the name for the current code.
 */
package cc.norsavio.lib.config;

import java.util.HashMap;
import java.util.Map;

public class DeveloperConfig {


    public static final String developerCode = "a1";

    public static final Map<String, String> developerNames = new HashMap<>();
    static {
        developerNames.put("a1", "示例开发者甲");
        developerNames.put("a2", "示例开发者乙");
        developerNames.put("a3", "示例开发者丙");
        developerNames.put("a9", "示例开发者丁");
    }


}
