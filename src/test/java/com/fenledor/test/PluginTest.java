/*
 * Drives the plug-in returned by PluginUtils through the calls an aggregation host makes. These
 * are application setup, initChannel, loginChannel, logoutChannel, payChannel, role events, exit
 * and the activity lifecycle. Host records each host listener callback as a short string in host,
 * so tests assert the exact sequence the host would see. initChannel registers one Host with
 * SDKManager for login, logout and pay, and passes the same Host as the init listener. Most tests
 * call it first.
 */
package com.fenledor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.bytedance.applog.game.GameReportHelper;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.ZwWebPayActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwNoAgreeServicePrivacyDialog;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwUtils;
import com.xh.channel.SDKManager;
import com.xh.channel.bean.OrderBean;
import com.xh.channel.openapi.BasePluginLogic;
import com.xh.libcommon.SDKConfig;
import com.xh.libcommon.api.XhApplication;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.PluginUtils;
import com.xh.zongwanlibrary.openapi.FenleDorPluginLogic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The plug-in driven as the aggregation host drives it (see example/GameActivity). */
public class PluginTest extends SdkTest {
    /**
     * Callbacks add entries while tests poll and assert, hence a copy-on-write list.
     */
    private final List<String> host = new CopyOnWriteArrayList<>();

    /** The host game's listeners, registered with the host's SDKManager. */
    private class Host implements IInitListener, ILoginListener, ILogoutListener, IPayListener {
        public void onInitSuccess() { host.add("init"); }
        public void onInitFailed(String msg) { host.add("initFailed:" + msg); }
        public void onLoginFailed(String msg) { host.add("loginFailed"); }
        public void onLogoutSuccess() { host.add("logout"); }
        public void onSuccess(String msg, String orderId) { host.add("paid"); }
        public void onFailed(String msg, String orderId) { host.add("payFailed"); }
    }

    /**
     * Every call goes to the plug-in instance PluginUtils holds, which the application prepared
     * before the test.
     */
    private BasePluginLogic plugin() {
        return PluginUtils.getInstance().getPlugin();
    }

    private void initChannel() {
        Host h = new Host();
        SDKManager.getInstance().setLoginListener(h);
        SDKManager.getInstance().setLogoutListener(h);
        SDKManager.getInstance().setPayListener(h);
        // Marked as agreed before initChannel runs, after which the tests expect init to be
        // reported to the host straight away.
        ZwUtils.setSharePreferences(game, "isAgreeServiceAndPrivacy", true);
        plugin().initChannel(game, h);
    }

    /** loginChannel with a saved account: the platform's auto-login screen signs it in after its countdown. */
    private void login(String password) throws Exception {
        // A saved account makes loginChannel open the auto-login screen. The screen is not started
        // synchronously, hence the null check before the await.
        ZwGetAccountUtil.saveLoginInfo(game, "player1", password);
        plugin().loginChannel(game);
        assertNull(shadowOf(game).peekNextStartedActivity());
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("auto", next(game).getIntent().getStringExtra("loginType"));
    }

    @Test
    public void applicationPreparesThePluginOnceAndItsCreateTurnsTheHostSwitchesOff() {
        // The Robolectric application is an XhApplication that already prepared a
        // FenleDorPluginLogic. onCreate must keep that instance and switch showProtocol and oaid
        // off, even after both were turned on.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XhApplication);
        BasePluginLogic prepared = plugin();
        assertTrue(prepared instanceof FenleDorPluginLogic);
        SDKConfig.getInstance().setShowProtocol(true);
        SDKConfig.getInstance().setOaidEenable(true);
        app.onCreate();
        assertSame(prepared, plugin());
        assertFalse(SDKConfig.getInstance().isShowProtocol());
        assertFalse(SDKConfig.getInstance().isOaidEenable());
    }

    @Test
    public void initChannelFollowsTheSensorAndReportsSuccessAndFailure() {
        // Landscape is set first so the test can see initChannel replace it with
        // SCREEN_ORIENTATION_SENSOR.
        ZwBaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        initChannel();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, ZwBaseInfo.screenOrientation);
        assertEquals("[init]", host.toString());
        // A ZwSDK result with code 2 is relayed to the host as an init failure carrying the
        // message.
        ZwSDK.getInstance().onResult(2, "初始化失败");
        assertEquals("[init, initFailed:初始化失败]", host.toString());
    }

    @Test
    public void loginChannelSignsTheHostInWithTheSdkTokenAndReportsFailure() throws Exception {
        initChannel();
        server.addUser("player1", "secret1");
        // The wrong password leaves no login params and gives the host loginFailed. The right one
        // sets partner_data to JSON holding the user's sdk token.
        login("wrong");
        await(() -> host.contains("loginFailed"));
        assertNull(plugin().getLastLoginParams());

        login("secret1");
        await(() -> plugin().getLastLoginParams() != null);
        assertEquals("{\"token\":\"" + server.user("player1").get("sdk_token") + "\"}",
                plugin().getLastLoginParams().get("partner_data"));
    }

    @Test
    public void logoutChannelTellsTheHost() {
        initChannel();
        // Null is passed as the listener, and the host still hears logout through the Host
        // registered in initChannel once the main looper runs.
        plugin().logoutChannel(game, null);
        ShadowLooper.idleMainLooper();
        assertEquals("[init, logout]", host.toString());
    }

    /**
     * Builds an order whose partner_data carries the fields payChannel sends to the server, with
     * every value given as a string.
     */
    private OrderBean order(String cpOrderId) {
        OrderBean order = new OrderBean();
        order.data = new OrderBean.DataBean();
        OrderBean.DataBean.PartnerDataBean p = order.data.partner_data = new OrderBean.DataBean.PartnerDataBean();
        p.price = "6.0";
        p.role_id = "R1";
        p.roleLevel = "5";
        p.server_id = "S1";
        p.product_name = "60元宝";
        p.orderId = cpOrderId;
        return order;
    }

    /** payChannel, then the platform's pay page it opens, once the order is in. */
    private WebView pay(OrderBean order) throws Exception {
        // The pay page starts only after the order answer, so the started activity is awaited
        // before its WebView is read.
        plugin().payChannel(game, order);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return view(next(game), "fenledor_wv_web");
    }

    @Test
    public void payChannelOrdersFromPartnerDataAndReportsTheResult() throws Exception {
        initChannel();
        // An order without data, and one with data but no partner_data, must send nothing: only
        // the later full order is counted.
        plugin().payChannel(game, new OrderBean());
        OrderBean noPartnerData = new OrderBean();
        noPartnerData.data = new OrderBean.DataBean();
        plugin().payChannel(game, noPartnerData);
        WebView page = pay(order("cp1"));
        assertEquals(1, server.orders().size());
        Map<String, String> sent = server.orders().get(0);
        // Each partner_data field maps to one request parameter, joined here: price 6.0, role R1,
        // level 5, server S1, the product name and cp order id cp1.
        assertEquals("6.0|R1|5|S1|60元宝|cp1", sent.get("price") + "|" + sent.get("role_id") + "|" + sent.get("role_level")
                + "|" + sent.get("server_id") + "|" + sent.get("product_name") + "|" + sent.get("cp_order_id"));
        ((ZwWebPayActivity.PayJsInterface) shadowOf(page).getJavascriptInterface("fenledor")).payResult(1);
        ShadowLooper.idleMainLooper();
        assertEquals("[init, paid]", host.toString());

        ((Activity) pay(order("cp2")).getContext()).onBackPressed();
        // Idling the main looper delivers the outcome of leaving the second page with back, which
        // the host hears as payFailed.
        ShadowLooper.idleMainLooper();
        assertEquals("[init, paid, payFailed]", host.toString());
    }

    /**
     * Counts server logs by their logtype field, unlike PayTest, which matches on event.
     */
    private int logs(String type) {
        int n = 0;
        for (Map<String, String> log : server.logs()) {
            n += type.equals(log.get("logtype")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void roleEventsAreLoggedOnceAndCreateAndLevelUpReachTheAdService() throws Exception {
        initChannel();
        server.addUser("player1", "secret1");
        login("secret1");
        await(() -> plugin().getLastLoginParams() != null);
        GameReportHelper.getEvents().clear();
        RoleInfo role = new RoleInfo();
        role.server_id = "S1";
        role.role_id = "R1";
        role.role_name = "勇者";
        role.role_level = "7";
        plugin().channeEnterGame(game, role);
        plugin().channeCreateNewRole(game, role);
        plugin().channeRoleLevelUp(game, role);
        // Waits until three role logs exist, then sleeps so that any duplicate would have time to
        // arrive before the exact count of one each is asserted.
        await(() -> logs("entergame") + logs("createrole") + logs("levelup") >= 3);
        Thread.sleep(300);
        assertEquals("1 1 1", logs("entergame") + " " + logs("createrole") + " " + logs("levelup"));
        // Only create role and level up reach GameReportHelper, carrying the role id and the level
        // respectively.
        assertEquals("[createrole:R1, levelup:7]", GameReportHelper.getEvents().toString());
    }

    @Test
    public void exitChannelGameAsksOnTheSeenActivity() {
        initChannel();
        // Before onChannelCreate supplies an activity, no exit dialog appears. Afterwards the
        // dialog shows, and its continue button closes it without finishing the game.
        plugin().exitChannelGame();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        plugin().onChannelCreate(game, null);
        plugin().exitChannelGame();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("真的要退出么？", shadowOf(ask).getMessage().toString());
        assertEquals("退出游戏", ask.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("继续游戏", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(ask.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void lifecycleReachesThePlatformAndPermissionResultsUseTheCachedActivity() {
        ShadowLog.clear();
        BasePluginLogic p = plugin();
        // Each lifecycle call must log its name under the fenledor tag in this order, with the
        // exitGame entry falling between onDestroy and onConfigurationChanged.
        p.onChannelStart(game);
        p.onChannelRestart(game);
        p.onChannelPause(game);
        p.onChannelStop(game);
        p.onChannelDestroy(game);
        p.onChannelConfigurationChanged(game, new Configuration());
        p.onChannelActivityResult(game, 1, 0, null);
        List<String> expected = Arrays.asList("onStart", "onRestart", "onPause", "onStop", "onDestroy", "exitGame: ",
                "onConfigurationChanged", "onActivityResult");
        List<String> said = new ArrayList<>();
        // Only the expected messages are kept, so other fenledor log lines do not disturb the
        // order check.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fenledor")) {
            if (expected.contains(item.msg)) {
                said.add(item.msg);
            }
        }
        assertEquals(expected, said);

        Activity seen = Robolectric.buildActivity(Activity.class).setup().get();
        // onChannelResume caches the resumed activity. The permission result, which takes no
        // activity, must use it: a -1 (PERMISSION_DENIED) answer opens a dialog whose agree button
        // makes that activity ask again with request code 300.
        p.onChannelResume(seen);
        String[] asked = {Manifest.permission.READ_PHONE_STATE};
        p.onChannelRequestPermissionsResult(100, asked, new int[]{-1});
        click(ShadowDialog.getLatestDialog().findViewById(ZwUtils.addRInfo("id", "fenledor_bt_agree")));
        assertEquals(300, shadowOf(seen).getLastRequestedPermission().requestCode);
    }
}
