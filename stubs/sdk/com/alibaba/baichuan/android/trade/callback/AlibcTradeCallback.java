// Stand-in for the Alibaba Baichuan trade SDK (callback.AlibcTradeCallback), which no registry serves.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(TradeResult result);

    void onFailure(int code, String msg);
}
