// Stand-in for the Alibaba mobileim SDK (YWAPI), which no registry serves.
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {
    static Application sApp;

    /**
     * Keeps only app and ignores appKey, unlike the SDK, which sets up IM with it.
     */
    public static void init(Application app, String appKey) {
        sApp = app;
    }

    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit(userId);
    }
}
