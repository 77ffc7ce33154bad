/*
 * Bean for the account the server returns at login. fastjson fills it through the underscore-named
 * setters and writes it back through the getters when CouponAccountManager saves the session, so
 * renaming an accessor changes both the parsed key and the saved JSON.
 */
package com.lf.coupon.logic.account;

/**
 * The Taobao-side account of the rebate service; friend_code empty = no invite code bound.
 */
public class CouponUser {
    private String user_id;
    private String taobao_id;
    private String nick;
    private String icon_url;
    private String invitation_code;
    private String friend_code;

    /**
     * The no-argument constructor lets fastjson create the object; getCouponUser also hands out
     * one of these, with every field null, when logged out.
     */
    public CouponUser() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaobao_id() {
        return taobao_id;
    }

    public void setTaobao_id(String taobao_id) {
        this.taobao_id = taobao_id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public String getFriend_code() {
        return friend_code;
    }

    public void setFriend_code(String friend_code) {
        this.friend_code = friend_code;
    }
}
