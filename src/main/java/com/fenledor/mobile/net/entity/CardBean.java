/*
 * Read-only result of the ID-card binding request. The top level holds a code and a message, and
 * DataBean holds the age, count_open, night_open_sign_out and two message texts. There are no
 * setters, so the fields keep 0 or null unless they are filled from outside the class.
 */
package com.fenledor.mobile.net.entity;

/**
 * 绑定身份证返回信息
 */
public class CardBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * getData returns null when no payload was filled in, so callers must check it before reading
     * the age.
     */
    public static class DataBean {
        private int age;
        private int count_open;
        private int night_open_sign_out;
        private String msg;
        private String sign_out_msg;

        public int getAge() {
            return age;
        }

        public int getCount_open() {
            return count_open;
        }

        public int getNight_open_sign_out() {
            return night_open_sign_out;
        }

        public String getMsg() {
            return msg;
        }

        public String getSign_out_msg() {
            return sign_out_msg;
        }
    }
}
