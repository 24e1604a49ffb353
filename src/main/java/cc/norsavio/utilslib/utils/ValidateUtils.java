package cc.norsavio.utilslib.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks for mobile numbers, contact numbers and passwords.
 */
public class ValidateUtils {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        return Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * A mobile number, or a landline with a 3 or 4 digit area code and a 7 or 8 digit number.
     */
    public static boolean isPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return isMobile(phone) || Pattern.matches("^0\\d{2,3}-?\\d{7,8}$", phone);
    }

    /**
     * The password holds at least one letter, one digit and one symbol.
     */
    public static boolean isPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return Pattern.matches("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[^A-Za-z\\d]).+$", password);
    }
}
