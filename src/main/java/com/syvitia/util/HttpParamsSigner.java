/*
 * Builds the canonical string once per call and hashes it with MD5.
 */
package com.syvitia.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the MD5 of "k1=v1&k2=v2..." with the keys in ascending order.
 */
public class HttpParamsSigner {

    public String signByOrderAsc(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // String.compareTo order puts "B" before "a", so {a=1, B=2} gives "B=2&a=1". Values are
        // not encoded.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return new MD5().getMD5ofStr(builder.toString());
    }
}
