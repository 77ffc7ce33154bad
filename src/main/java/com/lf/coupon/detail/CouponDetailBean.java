/*
 * Carries four pieces of a goods detail as strings through plain getters and setters. Nothing here
 * parses or checks the text, so each field is null until set, and a reader has to parse the JSON
 * itself.
 */
package com.lf.coupon.detail;

/**
 * Goods detail: each part is the raw JSON text of the server's object of that name.
 */
public class CouponDetailBean {
    private String itemInfo;
    private String sellerInfo;
    private String deliveryInfo;
    private String mobileDescInfo;

    /**
     * Leaves every field null.
     */
    public CouponDetailBean() {
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getSellerInfo() {
        return sellerInfo;
    }

    public void setSellerInfo(String sellerInfo) {
        this.sellerInfo = sellerInfo;
    }

    public String getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(String deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public String getMobileDescInfo() {
        return mobileDescInfo;
    }

    public void setMobileDescInfo(String mobileDescInfo) {
        this.mobileDescInfo = mobileDescInfo;
    }
}
