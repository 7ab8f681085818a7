/*
 * Drives one channel session end to end with the partner id set to 200: a login the server
 * refuses, a login it accepts, a createrole extra-data submission, then logout and exit. Each step
 * is checked against the server's recorded requests and logs. heard accumulates across the whole
 * method, so the final assertion checks the complete sequence the game received.
 */
package com.fenledor.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.platform.ZwPlatform;

import org.junit.Test;

import java.util.Map;

/** The channel flow (a partner id other than 162/168) through ZwPlatform and FenledorUser. */
public class ChannelFlowTest extends SdkTest {

    @Test
    public void channelLoginLogoutExitAndRoleData() throws Exception {
        // Written into the package metadata before initPlatform runs, so init already sees partner
        // id 200.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("zw_partner_id", "200");
        initPlatform();
        // With channel_refuse set the game hears login:5; removing it lets the second login
        // through with login:4.
        server.config().put("channel_refuse", "1");
        ZwPlatform.getInstance().login(game);
        await(() -> heard.contains("login:5"));

        server.config().remove("channel_refuse");
        ZwPlatform.getInstance().login(game);
        await(() -> heard.contains("login:4"));
        Map<String, String> user = server.user(token.getUsername());
        assertEquals(user.get("user_id"), String.valueOf(token.getUserID()));
        assertEquals(user.get("sdk_token"), token.getSdkToken());
        // The accepted login must have gone to user/channelfixlogin carrying the partner id from
        // the metadata.
        assertEquals("200", server.lastRequest("user/channelfixlogin").get("partner_id"));

        ZwUserExtraData role = new ZwUserExtraData();
        role.setDataType("createrole");
        role.setRoleID("r7");
        role.setServerID("s1");
        ZwPlatform.getInstance().submitExtraData(role);
        // Waits for exactly one server log entry, which log then reads at index 0.
        await(() -> server.logs().size() == 1);
        assertEquals("createrole r7 s1 " + token.getUserID(), log("logtype") + " " + log("roleid") + " "
                + log("serverid") + " " + log("user_id"));

        ZwPlatform.getInstance().logout(game);
        ZwPlatform.getInstance().exitSDK(game);
        assertEquals("[init:1, login:5, login:4, logout, exit:36]", heard.toString());
    }

    private String log(String key) {
        return server.logs().get(0).get(key);
    }
}
