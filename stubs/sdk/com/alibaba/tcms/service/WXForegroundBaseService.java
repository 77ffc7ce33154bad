// Stand-in for the Alibaba tcms SDK (WXForegroundBaseService), which no registry serves.
package com.alibaba.tcms.service;

public class WXForegroundBaseService {
    public static void setEnableForeground(boolean b) {
    }
}
