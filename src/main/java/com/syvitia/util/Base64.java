/*
 * Uses the DEFAULT flags; malformed input throws IllegalArgumentException from the platform
 * decoder.
 */
package com.syvitia.util;

/**
 * Base64 with one-argument forms over android.util.Base64.
 */
public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
