/*
 * Single-method callback that ZwMoreUserDialog invokes when the user chooses to continue.
 */
package com.fenledor.mobile.dialog;

/**
 * 更多账号弹窗中继续快速游戏的回调
 */
public interface ZwLoginListener {
    void login();
}
