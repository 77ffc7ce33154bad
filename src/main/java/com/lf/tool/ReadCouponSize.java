/*
 * Shared static counters and source strings. The counters start at -1 and the strings at null, and
 * any code can change them.
 */
package com.lf.tool;

/**
 * Counters of how far the user read the goods lists, for statistics.
 */
public class ReadCouponSize {
    public static int mainReadSize = -1;
    public static int maxMainReadSize = -1;
    public static int goodsReadSize = -1;
    public static int maxGoodsReadSize = -1;
    public static String mainFromWhere;
    public static String goodsFromWhere;
}
