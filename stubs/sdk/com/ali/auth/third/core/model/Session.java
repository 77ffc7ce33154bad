// Stand-in for Alibaba's com.ali.auth login SDK (Session), which no registry serves.
package com.ali.auth.third.core.model;

public class Session {
    public String openId;
    public String nick;
    public String avatarUrl;
}
