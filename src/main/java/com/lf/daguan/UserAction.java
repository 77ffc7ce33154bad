/*
 * Carries one action on a goods for upload. fastjson turns its getters into the JSON keys that
 * UploadManager sends, so renaming a getter changes the uploaded key.
 */
package com.lf.daguan;

/**
 * One user action on a goods, uploaded by UploadManager.
 */
public class UserAction {
    private String goods_id;
    private String action;
    /**
     * Empty, not null, when built by createUserAction without a request id.
     */
    private String rec_requestid;
    private String user_id;
    /**
     * Milliseconds since the epoch when built by createUserAction.
     */
    private long time;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRec_requestid() {
        return rec_requestid;
    }

    public void setRec_requestid(String rec_requestid) {
        this.rec_requestid = rec_requestid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
