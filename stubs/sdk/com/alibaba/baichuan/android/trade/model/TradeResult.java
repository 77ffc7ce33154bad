// Stand-in for the Alibaba Baichuan trade SDK (model.TradeResult), which no registry serves.
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
    public AlibcPayResult payResult = new AlibcPayResult();
}
