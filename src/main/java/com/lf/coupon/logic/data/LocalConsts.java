/*
 * Holds the server base that every loader prefixes to its endpoint path.
 */
package com.lf.coupon.logic.data;

public class LocalConsts {
    /** Server base URL without a trailing "/", set from the string resource server_host. */
    public static String HOST = "http://127.0.0.1:8090";
}
