/*
 * Result of the init request: a code plus a DataBean with the forced-update version and URL, the
 * show_mp_btn flag and the qq_server address.
 */
package com.fenledor.mobile.net.entity;

/**
 * 初始化返回信息
 */
public class InitBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Int fields default to 0 and string fields to null when they are not filled in.
     */
    public static class DataBean {
        private int force_update_version;
        private String force_update_url;
        private int show_mp_btn;
        private String qq_server;

        public int getForce_update_version() {
            return force_update_version;
        }

        public String getForce_update_url() {
            return force_update_url;
        }

        public int getShow_mp_btn() {
            return show_mp_btn;
        }

        public String getQq_server() {
            return qq_server;
        }
    }
}
