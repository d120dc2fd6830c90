/*
 * Masks every run of 32 hex digits in a message with six asterisks, so a 40-digit run keeps its
 * last 8 digits; a null message is returned unchanged.
 */
package com.syvitia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensitiveUtils {

    private static final String REPLACE_STRING="******";
    private static final Pattern sAccessTokenPattern = Pattern.compile("[0-9a-fA-F]{32}");

    public static String process(String msg) {
        String result = msg;
        if (msg != null) {
            Matcher matcher = sAccessTokenPattern.matcher(msg);
            if (matcher.find()) {
                result = matcher.replaceAll(REPLACE_STRING);
            }
        }
        return result;
    }
}
