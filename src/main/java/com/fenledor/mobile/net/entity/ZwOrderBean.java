package com.fenledor.mobile.net.entity;

/**
 * 下单返回信息
 */
public class ZwOrderBean {
    /**
     * Order response: code and message through getters, while the ZwOrder payload sits in the
     * public data field and is read directly.
     */
    private int code;
    private String message;
    public ZwOrder data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
