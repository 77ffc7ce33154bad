// Stand-in for the Alibaba Baichuan trade SDK (AlibcTradeSDK), which no registry serves.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static boolean sForceH5;

    /**
     * Always reports success on the next main-thread turn, while the SDK really initializes and
     * can call onFailure.
     */
    public static void asyncInit(Application app, final AlibcTradeInitCallback cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    public static void setForceH5(boolean b) {
        sForceH5 = b;
    }

    public static void destory() {
    }
}
