/*
 * Carries one rebate application as fastjson builds it from the server's JSON. The setters are
 * named after the JSON keys, underscores included, so renaming one changes which key fills that
 * field. The three int fields are codes whose values this class never checks, and create_time
 * stays the text the server sent.
 */
package com.lf.coupon.logic.rebate;

/**
 * A rebate application for an order.
 */
public class RebateRecord {
    private int status;
    private int order_status;
    private int is_true;
    private String msg_id;
    /**
     * Text as sent; stays null when the reply has no such key.
     */
    private String failure_info;
    private String order_num;
    private String goods_id;
    private String goods_name;
    private String goods_image;
    private String create_time;
    /**
     * Amounts are doubles and carry binary rounding, so format them for display rather than
     * comparing them exactly.
     */
    private double pay_money;
    private double rebate_money;

    /**
     * The no-argument constructor lets fastjson create the object before calling the setters.
     */
    public RebateRecord() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getIs_true() {
        return is_true;
    }

    public void setIs_true(int is_true) {
        this.is_true = is_true;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getFailure_info() {
        return failure_info;
    }

    public void setFailure_info(String failure_info) {
        this.failure_info = failure_info;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public double getPay_money() {
        return pay_money;
    }

    public void setPay_money(double pay_money) {
        this.pay_money = pay_money;
    }

    public double getRebate_money() {
        return rebate_money;
    }

    public void setRebate_money(double rebate_money) {
        this.rebate_money = rebate_money;
    }
}
