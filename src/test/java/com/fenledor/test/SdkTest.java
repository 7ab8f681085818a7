/*
 * Gives each Robolectric test a fresh server and game Activity before it runs. It records listener
 * callbacks as short strings in heard, and resets static state through reflection afterwards.
 * Tests act by a call or click, let queued main-looper work run through click or await, and then
 * inspect started activities with next.
 */
package com.fenledor.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenledor.game.sdk.verify.ZwToken;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.platform.ZwInitListener;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.utils.ZwUtils;
import com.fenledor.sandbox.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared by the job tests: starts the server stand-in (which points the JVM's HTTP proxy at itself), builds a game
 * Activity, records what the game's ZwInitListener hears, and after each test clears the SDK's process-wide state,
 * which Robolectric keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Classes whose static fields clearProcessState nulls after each test; a name not on the
     * classpath makes Class.forName throw and fails the teardown.
     */
    private static final String[] SINGLETONS = {"com.fenledor.game.sdk.ZwSDK", "com.fenledor.mobile.platform.ZwConnectSDK",
            "com.fenledor.mobile.platform.ZwPlatform", "com.fenledor.mobile.platform.ZwControlCenter",
            "com.fenledor.mobile.platform.ZwLoginControl", "com.fenledor.game.sdk.plugin.FenledorUser",
            "com.fenledor.mobile.toutiao.ToutiaoSDK", "com.fenledor.mobile.toutiao.ZWA",
            "com.fenledor.mobile.utils.HandlerThreadUtils", "com.fenledor.mobile.utils.PermissionsUtils",
            "com.fenledor.mobile.net.utils.ZwHttpUtil", "com.fenledor.mobile.net.utils.ToastUtil",
            "com.fenledor.mobile.dialog.ZwLoadingDialog", "com.xh.channel.SDKManager", "com.xh.libcommon.tools.PluginUtils"};

    protected PortalServer server;
    protected Activity game;
    /**
     * Thread-safe list, because await polls it on the test thread while network threads may add to
     * it.
     */
    protected final List<String> heard = new CopyOnWriteArrayList<>();
    protected ZwToken token;
    /**
     * Each callback adds its tag and code. For example, onLoginResult(4, t) adds login:4 and keeps
     * t in token.
     */
    protected final ZwInitListener listener = new ZwInitListener() {
        @Override
        public void onInitResult(int code, String msg) {
            heard.add("init:" + code);
        }

        @Override
        public void onLoginResult(int code, ZwToken zwToken) {
            token = zwToken;
            heard.add("login:" + code);
        }

        @Override
        public void onLogout() {
            heard.add("logout");
        }

        @Override
        public void onExitSDK(int code, String msg) {
            heard.add("exit:" + code);
        }

        @Override
        public void onPayResult(int code, String msg) {
            heard.add("pay:" + code);
        }
    };

    @Before
    public void startServerAndGame() {
        server = PortalServer.start();
        // setup() runs create, start and resume, so the Activity is live before any SDK call.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void clearProcessState() throws Exception {
        server.stop();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only static, non-final reference fields are nulled. Setting a final field this
                // way fails, and a primitive cannot take null, so static ints and booleans in
                // these classes keep their values across tests.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // ZwBaseInfo is reset field by field; it is not in SINGLETONS, and restricted_login, a
        // primitive, needs false rather than null.
        ZwBaseInfo.gContext = null;
        ZwBaseInfo.gUser = null;
        ZwBaseInfo.gPartner_id = null;
        ZwBaseInfo.restricted_login = false;
        Field click = ZwUtils.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        // Resets the click time a test left behind so it does not carry into the next test.
        click.set(null, -1000L);
    }

    /** The game's init with the agreement already accepted. */
    protected void initPlatform() {
        ZwUtils.setSharePreferences(game, "isAgreeServiceAndPrivacy", true);
        ZwPlatform.getInstance().init(game, listener);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected void await(Callable<Boolean> condition) throws Exception {
        // Ten-second wall-clock limit; each turn idles the main looper, then sleeps 5 ms so
        // background threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** Starts, as Android would, the next activity that the given one started. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            // Builds the named class with the same intent so its extras reach onCreate; setup()
            // brings it to resumed.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected void click(View view) {
        // Moves the clock one second ahead so successive clicks are a second apart on the SDK's
        // clock, then runs what the click posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(ZwUtils.addRInfo("id", id));
    }

    protected String toast() {
        // Only the latest Toast's text; RealNameTest records earlier texts itself, because a
        // shared Toast replaces them.
        return ShadowToast.getTextOfLatestToast();
    }
}
