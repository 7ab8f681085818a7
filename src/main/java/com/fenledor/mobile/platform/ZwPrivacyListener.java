/*
 * Single-method callback that receives true when the user accepts and false otherwise.
 */
package com.fenledor.mobile.platform;

/**
 * 用户是否同意服务协议和隐私政策
 */
public interface ZwPrivacyListener {
    void isAgree(boolean agree);
}
