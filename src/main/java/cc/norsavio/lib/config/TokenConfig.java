/*
 * tokenUnit is a double, so 1500 / tokenUnit gives 1.5 rather than the 1 that int division gives.
 */
package cc.norsavio.lib.config;

public class TokenConfig{
    public static final int tokenMaxCount = 15000;


    public static final double tokenUnit = 1000.0;
}
