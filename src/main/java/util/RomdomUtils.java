/*
 * Builds random decimal-digit strings of fixed length: 18 digits for getUser and 19 for
 * getDialogId. Each call uses a new java.util.Random.
 */
package util;

import java.util.Random;

public class RomdomUtils {


    /**
     * 获取18位数字字符串。
     *
     * @return
     */
    public static String getUser() {
        Random rand = new Random();
        String result = "";
        // Each character is one digit from 0 to 9, so leading zeros are kept and the length is
        // always 18. toUpperCase leaves digits unchanged.
        for (int i = 0; i < 18; i++) {
            int value = rand.nextInt(10);
            result += value;
        }
        return result.toUpperCase();
    }

    /**
     * 获取19位数字字符串。
     *
     * @return
     */
    public static String getDialogId() {
        Random rand = new Random();
        String result = "";
        // Same loop as getUser but with 19 digits. Nothing compares the result with earlier ones,
        // so two calls can return the same string.
        for (int i = 0; i < 19; i++) {
            int value = rand.nextInt(10);
            result += value;
        }
        return result.toUpperCase();
    }

}
