/*
 * Holds only a numeric result code, with a getter and a setter.
 */
package com.fenledor.mobile.net.entity;

public class BaseResponse {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
