/*
 * Response type of login requests: code, message and a UserData payload. The tests treat code 200
 * as success.
 */
package com.fenledor.mobile.net.entity;

public class UserBean {
    private int code;
    private String msg;
    private UserData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserData getData() {
        return data;
    }
}
