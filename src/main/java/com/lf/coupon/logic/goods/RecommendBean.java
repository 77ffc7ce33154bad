/*
 * Bean for a recommended goods, filled by fastjson from camelCase keys, unlike GoodsBean's
 * underscore names.
 */
package com.lf.coupon.logic.goods;

import java.util.List;

/**
 * A recommended goods.
 */
public class RecommendBean {
    /**
     * A long, so an id beyond int range still fits; a missing id leaves 0.
     */
    private long numIid;
    private String title;
    private String pictUrl;
    /**
     * The final price is kept as text and must be parsed before any arithmetic.
     */
    private String zkFinalPrice;
    /**
     * Null when the response has no smallImages key.
     */
    private List<String> smallImages;

    public RecommendBean() {
    }

    public long getNumIid() {
        return numIid;
    }

    public void setNumIid(long numIid) {
        this.numIid = numIid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictUrl() {
        return pictUrl;
    }

    public void setPictUrl(String pictUrl) {
        this.pictUrl = pictUrl;
    }

    public String getZkFinalPrice() {
        return zkFinalPrice;
    }

    public void setZkFinalPrice(String zkFinalPrice) {
        this.zkFinalPrice = zkFinalPrice;
    }

    public List<String> getSmallImages() {
        return smallImages;
    }

    public void setSmallImages(List<String> smallImages) {
        this.smallImages = smallImages;
    }
}
