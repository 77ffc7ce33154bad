/*
 * Bean for one category entry, filled by fastjson through its setters, which needs the no-argument
 * constructor.
 */
package com.lf.coupon.logic.goods;

/**
 * A goods category.
 */
public class ClassificationBean {
    private String name;
    private String icon;

    public ClassificationBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
