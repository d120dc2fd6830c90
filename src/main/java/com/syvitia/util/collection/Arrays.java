/*
 * A null-safe check; the elements themselves may be null.
 */
package com.syvitia.util.collection;

public class Arrays {

    /**
     * Whether the array exists and has at least one element.
     */
    public static <T> boolean isValid(T[] array) {
        return array != null && array.length > 0;
    }
}
