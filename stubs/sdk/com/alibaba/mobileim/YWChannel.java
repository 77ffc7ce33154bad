// Stand-in for the Alibaba mobileim SDK (YWChannel), which no registry serves.
package com.alibaba.mobileim;

import android.content.res.Resources;

public class YWChannel {
    public static Resources getResources() {
        return YWAPI.sApp.getResources();
    }
}
