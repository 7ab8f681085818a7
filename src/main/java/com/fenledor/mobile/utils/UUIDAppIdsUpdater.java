/*
 * Receives the OAID, or an error code with a message; MiitHelper210 uses -1 when the supplier is
 * null.
 */
package com.fenledor.mobile.utils;

/**
 * 设备OAID获取结果
 */
public interface UUIDAppIdsUpdater {
    void OnIdsAvalid(String oaid);

    void onFailed(int errorCode, String msg);
}
