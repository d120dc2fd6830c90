/*
 * Static conversion helpers: unboxing with defaults, lenient parsing of any object through its
 * string form, UTF-8 decoding, three-way comparison, and bit-flag tests on long masks.
 */
package com.syvitia.android.util;

import java.io.UnsupportedEncodingException;

public class TypeUtil {
    public static int[] getIntArray(Integer[] values){
        int[] num = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Unboxing a null element throws.
            num[i] = values[i];
        }
        return num;
    }

    public static int parseInt(Object o) {
        try {
            // A null argument becomes the string "null", which fails to parse, so null and
            // unparsable input both return -1.
            return Integer.valueOf(String.valueOf(o));
        } catch (Exception e) {
            return -1;
        }
    }

    public static float parseFloat(Object o) {
        try {
            return Float.valueOf(String.valueOf(o));
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public static long parseLong(Object o) {
        try {
            return Long.valueOf(String.valueOf(o));
        } catch (Exception e) {
            return -1;
        }
    }

    public static String parseString(byte[] content, String defStr) {
        // Null content gives null, not defStr; defStr is returned only if the charset name is
        // rejected.
        if (content == null)
            return null;
        try {
            return new String(content, "Utf-8");
        } catch (UnsupportedEncodingException e) {
            return defStr;
        }
    }

    public static int getInt(Integer val){
        return val == null ? 0 : val;
    }

    public static boolean isBool(Boolean val){
        return val == null ? false : val;
    }


    public static int compare(int a, int b){
        if(a < b){
            return -1;
        } else if(a == b){
            return 0;
        } else {
            return 1;
        }
    }

    public static int compare(long a, long b){
        if(a < b){
            return -1;
        } else if(a == b){
            return 0;
        } else {
            return 1;
        }
    }

    //获取标志的bool值
    public static boolean isBitEnabled(long flag,long bit){
        // True if any bit of the mask is set: flag 0b101 with bit 0b110 gives true.
        return (flag & bit) != 0;
    }

    //设置标志的值，返回设置后的结果
    public static long setBitVal(long flag,long bit,boolean val){
        if (val){
            return flag | bit;
        }else{
            // Clears every bit in the mask: 0b101 with bit 0b100 becomes 0b001.
            return flag & ~(bit);
        }


    }
}
