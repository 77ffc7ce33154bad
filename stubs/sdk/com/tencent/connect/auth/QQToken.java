// Stand-in for the Tencent QQ open SDK (com.tencent.connect.auth.QQToken), which no registry serves.
package com.tencent.connect.auth;

public class QQToken {
    private String mOpenId;

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }
}
