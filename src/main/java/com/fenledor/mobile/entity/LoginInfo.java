package com.fenledor.mobile.entity;

/**
 * 本地保存的登录账号：u 账号，p 密码，time 登录时间
 */
public class LoginInfo {
    private String u;
    private String p;
    private long time;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
