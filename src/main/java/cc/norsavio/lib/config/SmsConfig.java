/*
 * SMS provider name, signature name and a code length of 3.
 */
package cc.norsavio.lib.config;

public class SmsConfig {
    public static final String smsProvider = "aliyun";
    public static final String smsSignName = "norsavio";
    public static final int smsCodeLength = 3;
}
