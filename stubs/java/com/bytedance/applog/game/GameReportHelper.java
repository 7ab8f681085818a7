// Stand-in for ByteDance's AppLog ad-attribution SDK (not served by any registry): game events.
// Each event is logged and kept as a string ("register:<method>:<ok>", "createrole:<id>",
// "levelup:<n>", "purchase:<amount>:<currency>:<ok>"); getEvents() is the live list (tests may clear it).
package com.bytedance.applog.game;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {
    private static final String TAG = "applog";
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventRegister(String method, boolean isSuccess) {
        add("register:" + method + ":" + isSuccess);
    }

    public static void onEventCreateGameRole(String roleId) {
        add("createrole:" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        add("levelup:" + level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        add("purchase:" + amount + ":" + currency + ":" + isSuccess);
    }

    public static List<String> getEvents() {
        return events;
    }

    private static void add(String event) {
        events.add(event);
        Log.d(TAG, "event " + event);
    }
}
