/*
 * Checks phone and email strings with whole-string regex matches; a null input returns false
 * instead of throwing.
 */
package com.dorrara.utils;

import java.util.regex.Pattern;

public class RegexpUtils {
    /**
     * An 11-digit mobile number starting with 1.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    public static boolean checkEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }
}
