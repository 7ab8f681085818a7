/*
 * Internal success or failure signal with no code or message.
 */
package com.fenledor.mobile.platform;

/**
 * SDK内部初始化结果
 */
public interface ZwSDKInitListener {
    void initSuccess();

    void initFailed();
}
