/*
 * Mutable data bean with no logic. The strings stay null and time stays 0 until they are set.
 */
package com.fenledor.mobile.entity;

/**
 * 本地保存的登录账号：username 账号，password 密码，time 登录时间
 */
public class LoginInfo {
    private String username;
    private String password;
    private long time;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
