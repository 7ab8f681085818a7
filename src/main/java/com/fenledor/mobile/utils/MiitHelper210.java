/*
 * Requests the OAID through the MSA SDK and passes the outcome to a UUIDAppIdsUpdater. A failed
 * init is reported at once. Otherwise the SDK calls OnSupport back with a supplier.
 */
package com.fenledor.mobile.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.ErrorCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 通过移动安全联盟SDK获取设备OAID
 */
public class MiitHelper210 implements IIdentifierListener {
    private final UUIDAppIdsUpdater listener;

    public MiitHelper210(UUIDAppIdsUpdater listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, this);
        Log.e("fenledor", "MdidSdkHelper code: " + code);
        // Only a non-OK init code is reported here; after a successful init the result arrives
        // through OnSupport.
        if (code != ErrorCode.INIT_OK) {
            listener.onFailed(code, "oaid get failed");
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null) {
            listener.onFailed(-1, "supplier is null");
            return;
        }
        // isSupport is not checked; a non-null supplier's OAID is forwarded exactly as returned.
        listener.OnIdsAvalid(supplier.getOAID());
    }
}
