/*
 * Holds the outcome of a login: a success flag, the numeric user ID, username, token and SDK
 * token. The SDK user ID, SDK username and extension can be set but have no getters.
 */
package com.fenledor.game.sdk.verify;

/**
 * 登录结果
 */
public class ZwToken {
    private boolean suc;
    /**
     * A long; ZwSDK.getSDKUserID formats it as a decimal string.
     */
    private long userID;
    private String username;
    private String token;
    private String sdkToken;
    private String sdkUserID;
    private String sdkUsername;
    private String extension;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
