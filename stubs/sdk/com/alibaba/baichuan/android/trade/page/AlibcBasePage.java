// Stand-in for the Alibaba Baichuan trade SDK (page.AlibcBasePage), which no registry serves.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    public abstract String getUrl();
}
