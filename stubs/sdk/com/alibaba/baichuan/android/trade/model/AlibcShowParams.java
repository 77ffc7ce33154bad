// Stand-in for the Alibaba Baichuan trade SDK (model.AlibcShowParams), which no registry serves.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public final OpenType openType;
    public final boolean backUrl;

    public AlibcShowParams(OpenType type, boolean backUrl) {
        this.openType = type;
        this.backUrl = backUrl;
    }
}
