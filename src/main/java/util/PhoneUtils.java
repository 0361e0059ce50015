/*
 * Validates mobile numbers: exactly 11 digits, the first is 1 and the second is 3 to 9. Null or
 * empty input gives false.
 */
package util;

import android.text.TextUtils;

/**
 * 手机号
 */
public class PhoneUtils {

    /* 手机号验证规则 */
    public static boolean isMobile(final String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        } else {
            return mobile.matches("^1[3-9]\\d{9}$");
        }
    }
}
