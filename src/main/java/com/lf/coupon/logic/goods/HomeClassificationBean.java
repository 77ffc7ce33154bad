/*
 * Bean for one home tab filled by fastjson; extra stays raw JSON text that callers must parse
 * themselves to get the key-value params.
 */
package com.lf.coupon.logic.goods;

/**
 * A home tab: its name and its load params as JSON text of [{"key","value"}].
 */
public class HomeClassificationBean {
    private String name;
    private String extra;

    public HomeClassificationBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
