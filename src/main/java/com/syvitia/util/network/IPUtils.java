/*
 * Turns a packed IPv4 long into dotted text.
 */
package com.syvitia.util.network;

public class IPUtils {

    /**
     * An IPv4 address held in the low 32 bits, most significant byte first, as a dotted quad.
     */
    public static String longToIP(long ip) {
        // For example, 3232235777 (0xC0A80101) gives 192.168.1.1. Each byte is masked, so bits
        // above the low 32 are ignored.
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }
}
