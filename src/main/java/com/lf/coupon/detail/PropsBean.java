/*
 * Holds one name and value pair as mutable strings, both null until their setters are called.
 */
package com.lf.coupon.detail;

/**
 * One goods property row.
 */
public class PropsBean {
    private String name;
    private String value;

    public PropsBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
