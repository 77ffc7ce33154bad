/*
 * Bean for one goods offer as returned by the search, clipboard and id look-up endpoints. fastjson
 * fills it through the underscore-named setters, so each property name must match the server's
 * JSON key. TaoKeBean and SearchTaoKeBean extend it with more fields.
 */
package com.lf.coupon.logic.goods;

/**
 * A goods with its coupon; cut_money 0 means no coupon, shop_type "天猫" is Tmall.
 */
public class GoodsBean {
    /**
     * The id is text here, unlike RecommendBean's numeric id, so ids from the two beans need
     * converting before they are compared.
     */
    private String goods_id;
    private String goods_name;
    private String goods_image;
    private String goods_link;
    private String promote_links;
    private String coupons_link;
    /**
     * Defaults to an empty string rather than null, so a response without from_where still gives
     * callers a non-null value.
     */
    private String from_where = "";
    private String shop_type;
    private String shop_name;
    /**
     * Also defaults to an empty string, so callers can use it without a null check when the key is
     * absent.
     */
    private String coupons_denomination = "";
    /**
     * Start and end times are kept as the server's text; nothing here parses or checks them.
     */
    private String start_time;
    private String end_time;
    private String rec_requestid;
    /**
     * Primitive counts: a key missing from the response leaves 0, so 0 cannot be told apart from
     * an absent value.
     */
    private int cut_money;
    private int coupons_residual;
    private int goods_insales;
    /**
     * Money amounts as double: a missing key leaves 0.0, and sums or differences of these values
     * carry binary floating-point rounding.
     */
    private double goods_price;
    private double coupons_money;
    private double rebate_money;
    private double share_money;

    /**
     * Needed by fastjson to create the bean before calling its setters.
     */
    public GoodsBean() {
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

    public String getGoods_link() {
        return goods_link;
    }

    public void setGoods_link(String goods_link) {
        this.goods_link = goods_link;
    }

    public String getPromote_links() {
        return promote_links;
    }

    public void setPromote_links(String promote_links) {
        this.promote_links = promote_links;
    }

    public String getCoupons_link() {
        return coupons_link;
    }

    public void setCoupons_link(String coupons_link) {
        this.coupons_link = coupons_link;
    }

    public String getFrom_where() {
        return from_where;
    }

    public void setFrom_where(String from_where) {
        this.from_where = from_where;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getCoupons_denomination() {
        return coupons_denomination;
    }

    public void setCoupons_denomination(String coupons_denomination) {
        this.coupons_denomination = coupons_denomination;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getRec_requestid() {
        return rec_requestid;
    }

    public void setRec_requestid(String rec_requestid) {
        this.rec_requestid = rec_requestid;
    }

    public int getCut_money() {
        return cut_money;
    }

    public void setCut_money(int cut_money) {
        this.cut_money = cut_money;
    }

    public int getCoupons_residual() {
        return coupons_residual;
    }

    public void setCoupons_residual(int coupons_residual) {
        this.coupons_residual = coupons_residual;
    }

    public int getGoods_insales() {
        return goods_insales;
    }

    public void setGoods_insales(int goods_insales) {
        this.goods_insales = goods_insales;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public double getCoupons_money() {
        return coupons_money;
    }

    public void setCoupons_money(double coupons_money) {
        this.coupons_money = coupons_money;
    }

    public double getRebate_money() {
        return rebate_money;
    }

    public void setRebate_money(double rebate_money) {
        this.rebate_money = rebate_money;
    }

    public double getShare_money() {
        return share_money;
    }

    public void setShare_money(double share_money) {
        this.share_money = share_money;
    }
}
