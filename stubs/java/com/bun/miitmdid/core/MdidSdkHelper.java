// Stand-in for the MSA OAID SDK (not served by any registry): a device stand-in answering from
// system properties. "msa.oaid.error" (an int) is returned as is, without an answer; else
// "msa.oaid" set gives OnSupport(true, that OAID) at once and 0; unset gives 1008612 (not supported).
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    public static int InitSdk(Context ctx, boolean isLogOn, IIdentifierListener listener) {
        String error = System.getProperty("msa.oaid.error");
        if (error != null && error.trim().length() > 0) {
            try {
                return Integer.parseInt(error.trim());
            } catch (NumberFormatException e) {
                Log.e("msa", "bad msa.oaid.error: " + error);
            }
        }
        final String oaid = System.getProperty("msa.oaid");
        if (oaid == null) {
            return ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT;
        }
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }
            });
        }
        return ErrorCode.INIT_OK;
    }
}
