/*
 * Extends GoodsBean with tkRate, kept as the server's text rather than as a number.
 */
package com.lf.coupon.logic.goods;

/**
 * A goods with its commission rate.
 */
public class TaoKeBean extends GoodsBean {
    private String tkRate;

    public TaoKeBean() {
    }

    public String getTkRate() {
        return tkRate;
    }

    public void setTkRate(String tkRate) {
        this.tkRate = tkRate;
    }
}
