/*
 * Runs ZwConnectSDK.initSDK against the local server and checks several results: the init
 * request's parameters, the kept init data, the forced-update dialog, and failures from an error
 * code, a closed port or a bad body. It also checks the ad library's config and register event,
 * and which device id is cached and sent. results gets one entry per init answer; a failure entry
 * includes the latest toast, so the failure text can be compared. The msa.oaid properties a test
 * sets are cleared after it.
 */
package com.fenledor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.platform.ZwSDKInitListener;
import com.fenledor.mobile.utils.ZwUtils;
import com.fenledor.mobile.utils.Zwsp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/** Server init, the version check, answers, ad reporting and the device id, through ZwConnectSDK.initSDK. */
public class ServerInitTest extends SdkTest {
    /**
     * The device id expected when no usable oaid is given; both the cached and the sent uuid are
     * compared with it.
     */
    private static final String DRM_ID = "zw01020304-0506-0708-090a-0b0c0d0e0f10";
    private final List<String> results = new CopyOnWriteArrayList<>();

    @After
    public void clearDeviceSettings() {
        System.clearProperty("msa.oaid");
        System.clearProperty("msa.oaid.error");
    }

    /** Runs the SDK's init once and waits for its answer (or for the update dialog). */
    private void initSdk() throws Exception {
        int before = results.size();
        startInit();
        // Counts before starting so an earlier answer cannot end the wait; an update dialog also
        // ends it, since that path reports no answer.
        await(() -> results.size() > before || updateDialog() != null);
    }

    private void startInit() {
        ZwConnectSDK.getInstance().initSDK(game, new ZwSDKInitListener() {
            @Override
            public void initSuccess() {
                results.add("success");
            }

            @Override
            public void initFailed() {
                results.add("failed:" + toast());
            }
        });
    }

    private Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog holding the update button counts, so other dialogs give null.
        return d != null && d.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_update")) != null ? d : null;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String cachedId() {
        // The id cached under key oaid in the preferences file that the zero-oaid test clears.
        return Zwsp.GetString(game, "fenledor_demofenledor_device_id_cache", "oaid");
    }

    @Test
    public void firstInstallStoresInitDataAndActivates() throws Exception {
        // On a first run (fenledor_activate not yet stored), install=1 is sent and
        // force_update_version from the answer is kept.
        server.config().put("force_update_version", "9");
        initPlatform();
        initSdk();
        assertEquals("[success]", results.toString());
        assertEquals("1", server.lastRequest("game/init").get("install"));
        assertEquals(9, ZwSDK.getInstance().getInitData().getData().getForce_update_version());
        assertTrue(ZwUtils.getStringKeyForBoolValue(game, "fenledor_activate"));
    }

    @Test
    public void laterRunsCompareServerVersionWithAppVersion() throws Exception {
        // With fenledor_activate already stored, install=0 is sent. Server versions 0 and 1 both
        // succeed; version 2 shows the update dialog.
        ZwUtils.setSharePreferences(game, "fenledor_activate", true);
        initPlatform();
        server.config().put("force_update_version", "0");
        initSdk();
        server.config().put("force_update_version", "1");
        initSdk();
        assertEquals("0", server.lastRequest("game/init").get("install"));
        assertEquals("[success, success]", results.toString());

        // Cleared before the update case, which must leave init data null afterwards.
        ZwSDK.getInstance().setInitData(null);
        server.config().put("force_update_version", "2");
        server.config().put("force_update_url", "http://sdk.gameportal.example/new.apk");
        initSdk();
        Dialog update = updateDialog();
        assertTrue(update.isShowing());
        // The update button opens force_update_url in an ACTION_VIEW intent, and results gains no
        // entry.
        click(update.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_update")));
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://sdk.gameportal.example/new.apk", open.getDataString());
        assertEquals(2, results.size());
        assertNull(ZwSDK.getInstance().getInitData());
    }

    @Test
    public void refusedOrUnansweredInitFails() throws Exception {
        initPlatform();
        // Makes the server answer init with code 500.
        server.config().put("init_code", "500");
        initSdk();
        int closedPort;
        // Opens and closes a socket to get a free port with nothing listening, then points the
        // HTTP proxy there so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            initSdk();
        } finally {
            // Restored in finally so a failed assertion does not leave later requests pointed at a
            // dead port.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        assertEquals("[failed:内部初始化失败！, failed:内部初始化失败！]", results.toString());
        // After either failure, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answersParseAsPlainOrEncryptedJson() throws Exception {
        initPlatform();
        // answerNext replaces the next game/init reply. Base64 of complete JSON parses; truncated
        // JSON and an empty body both fail.
        server.answerNext("game/init", base64("{\"code\":200,\"data\":{\"qq_server\":\"plain\"}}"));
        initSdk();
        assertEquals("plain", ZwSDK.getInstance().getInitData().getData().getQq_server());
        server.answerNext("game/init", base64("{\"code\":"));
        initSdk();
        assertEquals("[success, failed:内部初始化失败！]", results.toString());
        server.answerNext("game/init", "");
        initSdk();
        assertEquals("[success, failed:内部初始化失败！, failed:内部初始化失败！]", results.toString());
    }

    @Test
    public void adServiceStartsAndHearsRegistration() throws Exception {
        // Earlier tests' events stay in this static list, so it is emptied first.
        GameReportHelper.getEvents().clear();
        AppLog.init(game, null, game); // drops the config an earlier test left
        System.setProperty("msa.oaid", "a1b2c3d4-oaid");
        initPlatform();
        initSdk();
        assertEquals("200001", AppLog.getInitConfig().getAppId());
        assertEquals("fenledor_channel", AppLog.getInitConfig().getChannel());
        // onResult(44, "10001") leads to a register event recorded locally and one log sent to the
        // server.
        ZwSDK.getInstance().onResult(44, "10001");
        await(() -> server.logs().size() == 1);
        assertEquals("[register:register:true]", GameReportHelper.getEvents().toString());
        Map<String, String> log = server.logs().get(0);
        assertEquals("ttsdklog_register", log.get("event"));
        assertTrue(log.get("log_data").contains("\"appName\":\"fenledor_demo\""));
        ZwPlatform.getInstance().exitSDK(game);
        // exitSDK reports code 36 after the init:1 from initPlatform.
        assertEquals("[init:1, exit:36]", heard.toString());
    }

    @Test
    public void oaidIsCachedOnceAndSentAsUuid() throws Exception {
        initPlatform();
        // The first oaid is cached and sent as uuid; a different value later is ignored in favour
        // of the cached one.
        System.setProperty("msa.oaid", "a1b2c3d4-oaid");
        initSdk();
        assertEquals("a1b2c3d4-oaid", cachedId());
        assertEquals("a1b2c3d4-oaid", server.lastRequest("game/init").get("uuid"));

        System.setProperty("msa.oaid", "ffff0000-other");
        initSdk();
        assertEquals("a1b2c3d4-oaid", cachedId());
        assertEquals("a1b2c3d4-oaid", server.lastRequest("game/init").get("uuid"));
    }

    @Test
    public void zeroOaidsAndFailuresFallBackToTheDrmId() throws Exception {
        initPlatform();
        // Both all-zero forms count as no oaid. The cache is cleared after each so the next form
        // is tested on its own.
        String[] zeros = {"00000000-0000-0000-0000-000000000000", "00000000000000000000000000000000"};
        for (String oaid : zeros) {
            System.setProperty("msa.oaid", oaid);
            initSdk();
            assertEquals(oaid, DRM_ID, cachedId());
            assertEquals(DRM_ID, server.lastRequest("game/init").get("uuid"));
            game.getSharedPreferences("fenledor_demofenledor_device_id_cache", 0).edit().clear().commit();
        }

        // Error 1008616 caches _default_, while 1008612 falls back to DRM_ID; each error sends one
        // log.
        System.setProperty("msa.oaid.error", "1008616");
        initSdk();
        assertEquals("_default_", cachedId());
        System.setProperty("msa.oaid.error", "1008612");
        initSdk();
        assertEquals(DRM_ID, cachedId());
        await(() -> server.logs().size() == 2);
        // The TreeSet sorts the two log lines so the check does not depend on send order.
        Set<String> sent = new TreeSet<>();
        for (Map<String, String> log : server.logs()) {
            sent.add(log.get("event") + " " + log.get("log_data"));
        }
        assertEquals("[shantui_log oaid get failed：1008612, shantui_log oaid get failed：1008616]", sent.toString());
    }
}
