/*
 * Adds openId to the TaoKeBean fields; fastjson fills it from the openId key.
 */
package com.lf.coupon.logic.goods;

/**
 * A goods found by a search.
 */
public class SearchTaoKeBean extends TaoKeBean {
    private String openId;

    public SearchTaoKeBean() {
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
