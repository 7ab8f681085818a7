/*
 * Gathers device facts from build constants, system services and settings: pseudo id, Android ID,
 * MEID, MAC address, network type, OS version, a MediaDrm-derived id and the device id cached by
 * ZwConnectSDK. The getters are independent of each other. Several of them catch failures and
 * return "" or null instead of throwing.
 */
package com.fenledor.mobile.utils;

import android.content.Context;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenledor.mobile.base.ZwBaseInfo;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 请求公共参数中的设备信息
 */
public class DeviceUtil {

    /**
     * context is ignored; the result is always getUniquePseudoID.
     */
    public static String getMarkParams(Context context) {
        return getUniquePseudoID();
    }

    /**
     * ZwConnectSDK缓存的设备id（OAID或生成的UUID），没有时为""
     */
    public static String getCachedDeviceId(Context context) {
        // Reads key "oaid" from a preferences file named after the game package plus a suffix, and
        // maps Zwsp's "_default_" placeholder for a missing value to "".
        String id = Zwsp.GetString(context, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid");
        return "_default_".equals(id) ? "" : id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUniquePseudoID() {
        // The string is "35" followed by the last digit of six Build field lengths, e.g. lengths
        // 7, 6, 12, 6, 7, 9 give "35762679". Its hashCode forms the high half of the UUID and
        // FINGERPRINT's hashCode the low half, so the result depends only on build constants and
        // is the same for every install on the same build.
        String devId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        return new UUID(devId.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static String getMeid(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getMeid needs phone-state permission; a SecurityException or any other exception, as
            // well as a null MEID, gives "".
            String meid = tm.getMeid();
            return meid == null ? "" : meid;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean checkIsNotRealPhone(Context context) {
        // Emulator check based only on build strings; context is not used.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing service or missing connection info throws inside the try and yields "".
            // Recent Android versions report a fixed placeholder rather than the hardware address.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String NetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that is not connected all give
        // "NONE". Every non-Wi-Fi type, Ethernet included, is reported as "MOBILE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Widevine设备id的前16字节生成的UUID，加"zw"前缀；不支持时返回null
     */
    public static String getMediaDrmID() {
        try {
            MediaDrm drm = new MediaDrm(new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L));
            // Only the first 16 bytes are read, as two longs. A shorter array makes getLong throw,
            // and this is caught, so null is returned.
            ByteBuffer buffer = ByteBuffer.wrap(drm.getPropertyByteArray("deviceUniqueId"));
            drm.release();
            // The result is "zw" followed by the 36-character UUID text, 38 characters in all.
            return "zw" + new UUID(buffer.getLong(), buffer.getLong());
        } catch (Exception e) {
            Log.e("fenledor", "getMediaDrmID: " + e);
            return null;
        }
    }
}
