package com.fenledor.mobile.net.entity;

/**
 * 订单：订单号和支付页面地址
 */
public class ZwOrder {
    /**
     * A created order: the order id and the payment page URL, both read-only.
     */
    private String orderid;
    private String url;

    public String getOrderid() {
        return orderid;
    }

    public String getUrl() {
        return url;
    }
}
