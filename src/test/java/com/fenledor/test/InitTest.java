/*
 * Checks that init reports init:1 to the game, and that a later initSDK call succeeds and stores
 * the server's init answer. The qq_server value is configured on the server beforehand so it can
 * be read back from ZwSDK's init data.
 */
package com.fenledor.test;

import static org.junit.Assert.assertEquals;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwSDKInitListener;

import org.junit.Test;

public class InitTest extends SdkTest {
    /**
     * A one-element array lets the anonymous listener set a flag that the await lambda then reads.
     */
    private final boolean[] ok = new boolean[1];

    @Test
    public void initWithAgreementReportsSuccessAndStoresServerInitAnswer() throws Exception {
        server.config().put("qq_server", "http://kefu.example/qq");
        initPlatform();
        assertEquals("[init:1]", heard.toString());

        ZwConnectSDK.getInstance().initSDK(game, new ZwSDKInitListener() {
            @Override
            public void initSuccess() {
                ok[0] = true;
            }

            @Override
            public void initFailed() {
            }
        });
        await(() -> ok[0]);
        assertEquals("http://kefu.example/qq", ZwSDK.getInstance().getInitData().getData().getQq_server());
    }
}
