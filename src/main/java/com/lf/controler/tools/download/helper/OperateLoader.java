/*
 * Adds two abstract members to NetLoader, which subclasses supply: the main key's name and a
 * lookup of the item stored under a given value of that key.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

/**
 * Base of add/update loaders whose broadcast carries "method" and the main key's value.
 */
public abstract class OperateLoader<T> extends NetLoader {
    public static final String PARAM_METHOD_ADD = "add";

    public OperateLoader(Context context) {
        super(context);
    }

    public abstract String getMainKey();

    /** The item added or updated under that main-key value. */
    public abstract T getData(String mainKeyValue);
}
