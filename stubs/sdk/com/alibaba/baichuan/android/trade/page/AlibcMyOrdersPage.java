// Stand-in for the Alibaba Baichuan trade SDK (page.AlibcMyOrdersPage), which no registry serves.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    /**
     * Ignores tab and allOrders, which choose the shown order tab in the SDK.
     */
    public AlibcMyOrdersPage(int tab, boolean allOrders) {
    }

    @Override
    public String getUrl() {
        return "http://h5.m.taobao.com/mlapp/olist.html";
    }
}
