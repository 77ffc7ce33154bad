/*
 * Shows one row inflated from the given layout, with no data bound.
 */
package com.lf.coupon.modules;

import com.lf.view.tools.RVNoDataModule;

/**
 * One full-width title row.
 */
public class RecommendTitleModule extends RVNoDataModule {
    public RecommendTitleModule(int layoutId) {
        super(layoutId);
    }
}
