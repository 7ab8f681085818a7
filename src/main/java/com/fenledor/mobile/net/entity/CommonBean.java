/*
 * Minimal response holding a code and a message, both read-only.
 */
package com.fenledor.mobile.net.entity;

public class CommonBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
