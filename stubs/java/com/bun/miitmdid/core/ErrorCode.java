// Stand-in for the MSA OAID SDK (not served by any registry): InitSdk's return codes.
package com.bun.miitmdid.core;

public class ErrorCode {
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;
}
