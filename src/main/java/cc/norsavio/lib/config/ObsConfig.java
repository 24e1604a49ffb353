/*
 * Base storage URL, ending in a slash so object keys can be appended directly.
 */
package cc.norsavio.lib.config;

public class ObsConfig {

    public static final String obsBaseUrl = "https://storage.example/";

}
