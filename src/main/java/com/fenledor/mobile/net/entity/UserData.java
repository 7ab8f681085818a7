/*
 * Record of the logged-in user: its id and tokens, the play-time and age fields, and the binding
 * flags. Most fields are read-only. Setters exist only for age, is_bind_phone, force_bind, msg and
 * sign_out_msg, so these are the only values code can change after the response arrives.
 */
package com.fenledor.mobile.net.entity;

/**
 * 登录用户信息
 */
public class UserData {
    private String user_id;
    private String username;
    private String password;
    /**
     * access_token and sdk_token are separate values; JsonUtil.getThirdLoginParam takes both of
     * them.
     */
    private String access_token;
    private String sdk_token;
    /**
     * The int counters and flags below default to 0 when not filled in.
     */
    private int count_open;
    private int remained_ts;
    private int age;
    private int night_open_sign_out;
    private int check_ts;
    private int open_bind;
    private int is_bind_phone;
    private int is_idcard_check;
    private int force_bind;
    private String msg;
    private String sign_out_msg;

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getSdk_token() {
        return sdk_token;
    }

    public int getCount_open() {
        return count_open;
    }

    public int getRemained_ts() {
        return remained_ts;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getNight_open_sign_out() {
        return night_open_sign_out;
    }

    public int getCheck_ts() {
        return check_ts;
    }

    public int getOpen_bind() {
        return open_bind;
    }

    public int getIs_bind_phone() {
        return is_bind_phone;
    }

    public void setIs_bind_phone(int is_bind_phone) {
        this.is_bind_phone = is_bind_phone;
    }

    public int getIs_idcard_check() {
        return is_idcard_check;
    }

    public int getForce_bind() {
        return force_bind;
    }

    public void setForce_bind(int force_bind) {
        this.force_bind = force_bind;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSign_out_msg(String sign_out_msg) {
        this.sign_out_msg = sign_out_msg;
    }
}
