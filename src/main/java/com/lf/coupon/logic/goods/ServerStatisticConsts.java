/*
 * Holds the action name constant used for statistic reports.
 */
package com.lf.coupon.logic.goods;

public class ServerStatisticConsts {
    public static final String ACTION_BUY = "buy";
}
