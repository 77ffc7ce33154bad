/*
 * Declares the app's custom push-receive permission name as a constant.
 */
package com.lf.coupon;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.waps.hmall.permission.MIPUSH_RECEIVE";
  }
}
