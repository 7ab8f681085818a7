/*
 * Stand-in for the device's DRM service (a device stand-in, not rebuilt): a Robolectric shadow of
 * android.media.MediaDrm that knows only the Widevine scheme and answers a fixed 32-byte
 * "deviceUniqueId", so ZwConnectSDK.setZwUUID and DeviceUtil.getMediaDrmID run under tests.
 * Registered by name in src/test/resources/robolectric.properties.
 */
package com.fenledor.sandbox;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {

    /** Widevine 的方案 UUID，设备只支持这一种。 */
    public static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /** 固定的设备 id：字节 1..32。 */
    private static final byte[] DEVICE_ID = new byte[32];

    static {
        for (int i = 0; i < DEVICE_ID.length; i++) {
            DEVICE_ID[i] = (byte) (i + 1);
        }
    }

    @Implementation
    protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
        if (!WIDEVINE.equals(uuid)) {
            throw new UnsupportedSchemeException("不支持的 DRM 方案: " + uuid);
        }
    }

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid) {
        return WIDEVINE.equals(uuid);
    }

    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        if (MediaDrm.PROPERTY_DEVICE_UNIQUE_ID.equals(name)) {
            // Every call gives the same 32 bytes, unlike a real device, whose unique id differs
            // per device.
            return DEVICE_ID.clone();
        }
        return new byte[0];
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void release() {
    }
}
