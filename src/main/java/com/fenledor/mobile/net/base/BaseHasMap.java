/*
 * Collects the fields that every account request starts with: game and channel ids from
 * ZwBaseInfo, device identifiers, an emulator flag, network and OS details, SDK and game versions,
 * and a timestamp in seconds.
 */
package com.fenledor.mobile.net.base;

import android.content.Context;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.utils.DeviceUtil;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.SortedMap;
import java.util.TreeMap;

public class BaseHasMap {


    public static SortedMap<String, String> getBaseInfo(Context context) {
        // TreeMap keeps the keys sorted and is new on each call, so callers may add to it freely.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("game_id", ZwBaseInfo.gGame_id);
        params.put("game_pkg", ZwBaseInfo.gGame_pkg);
        params.put("partner_id", ZwBaseInfo.gPartner_id);
        params.put("ad_mark", ZwBaseInfo.gAd_mark);
        // Partner "211" takes its uuid from getMarkParams and adds ish5=1; every other partner
        // uses the cached device id and sends no ish5 key.
        if (ZwBaseInfo.gPartner_id.equals("211")) {
            params.put("uuid", DeviceUtil.getMarkParams(context));
            params.put("ish5", "1");
        } else {
            params.put("uuid", DeviceUtil.getCachedDeviceId(context));
        }
        params.put("android_id", DeviceUtil.getAndroidId(context));
        params.put("udid", DeviceUtil.getUniquePseudoID());
        params.put("meid", DeviceUtil.getMeid(context));
        // Spaces become underscores, e.g. brand "Google" with model "Pixel 7" gives
        // "Google_Pixel_7".
        params.put("phone_brand", (DeviceUtil.getBrand() + "_" + DeviceUtil.getModel()).replace(" ", "_"));
        if (DeviceUtil.checkIsNotRealPhone(context)) {
            params.put("is_emulator", "1");
        } else {
            params.put("is_emulator", "0");
        }
        params.put("mac", DeviceUtil.getMacAddress(context));
        params.put("network_type", DeviceUtil.NetworkType(context));
        params.put("os_version", DeviceUtil.getSystemVersion());
        params.put("sdk_version", ZwBaseInfo.version);
        params.put("game_version", ZwUtils.getGameVersionCode(context));
        params.put("platform_id", "0");
        // Milliseconds divided by 1000 give whole seconds, e.g. 1700000000123 becomes
        // "1700000000".
        params.put("time", System.currentTimeMillis() / 1000 + "");
        return params;
    }
}
