// Stand-in for the Alibaba Baichuan trade SDK (model.AlibcPayResult), which no registry serves.
package com.alibaba.baichuan.android.trade.model;

import java.util.ArrayList;
import java.util.List;

public class AlibcPayResult {
    public List<String> paySuccessOrders = new ArrayList<String>();
}
