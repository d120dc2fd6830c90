/*
 * Shares its name with java.lang.Integer, so the library class must be written out in full inside
 * it.
 */
package com.syvitia.util.safelang;

public class Integer {

    /**
     * Parses a decimal int; null or anything that is not a number gives 0.
     */
    public static int parseIntSafety(String value) {
        try {
            // trim lets " 42 " give 42. A value past the int range, such as 2147483648, also gives
            // 0.
            return java.lang.Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
