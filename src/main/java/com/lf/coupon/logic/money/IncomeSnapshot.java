/*
 * Holds two money amounts as doubles and an order count, each zero until its setter runs. Nothing
 * here derives one value from another, so any total must be computed by the caller.
 */
package com.lf.coupon.logic.money;

/**
 * The user's rebate income: paid out, pending, and the number of orders.
 */
public class IncomeSnapshot {
    private double flMoney;
    private double waitMoney;
    private int orderCount;

    public IncomeSnapshot() {
    }

    public double getFlMoney() {
        return flMoney;
    }

    public void setFlMoney(double flMoney) {
        this.flMoney = flMoney;
    }

    public double getWaitMoney() {
        return waitMoney;
    }

    public void setWaitMoney(double waitMoney) {
        this.waitMoney = waitMoney;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
}
