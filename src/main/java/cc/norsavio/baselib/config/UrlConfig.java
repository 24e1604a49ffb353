/*
 * Base address for API services, kept with the trailing slash that Retrofit's baseUrl requires.
 */
package cc.norsavio.baselib.config;

public class UrlConfig
{
    public static final String BASE_URL = "https://api.app.example/";
}
