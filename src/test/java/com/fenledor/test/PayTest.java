/*
 * Checks the pay flow started by ZwPlatform.pay. It covers the loading dialog, the order request,
 * the web pay page and its JavaScript result, and what each outcome reports to the game through
 * heard, to the SDK listener through results, to GameReportHelper events and to the server logs.
 * logIn signs a user in through LogIn and only then installs the listener, so results holds only
 * codes from after login.
 */
package com.fenledor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.bytedance.applog.game.GameReportHelper;
import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKListenerAdapter;
import com.fenledor.mobile.activity.ZwWebPayActivity;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.platform.ZwPlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTest extends SdkTest {
    /**
     * Result codes from the SDK listener; 41 is awaited before each pay page is opened.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();

    @Test
    public void paidPageReportsToGameAndAdsOncePerOrderUnpaidPageGives11() throws Exception {
        logIn();
        // Drops events left over from login so only purchase reports are counted.
        GameReportHelper.getEvents().clear();
        ZwPlatform.getInstance().pay(game, params(6.99f));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> results.contains(41));
        assertFalse(loading.isShowing());
        assertEquals("[]", heard.toString());
        // The float 6.99 reaches pay/order as the string 6.99, while the purchase event later
        // shows the whole number 6.
        assertEquals("6.99", server.lastRequest("pay/order").get("price"));

        WebView web = view(next(game), "fenledor_wv_web");
        assertEquals("http://sdk.gameportal.example/v1/pay/page?orderid=ZW1", shadowOf(web).getLastLoadedUrl());
        // cashier fetches the JavaScript interface registered as fenledor on the page's WebView;
        // payResult(1) gives the game pay:10.
        cashier(web).payResult(1);
        await(() -> logs("ttsdklog_pay") == 1 && logs("ttsdklog_return_buried_point") == 1);
        assertEquals("[pay:10]", heard.toString());
        assertEquals("[purchase:6:¥:true]", GameReportHelper.getEvents().toString());
        String data = log("ttsdklog_pay").get("log_data");
        assertTrue(data, data.contains("\"order\":\"ZW1\"") && data.contains("\"price\":6"));

        // the same order paid again: the game and the ad return hear it, the purchase is not reported twice
        ZwControlCenter.getInstance().doPay(game);
        cashier(view(next(game), "fenledor_wv_web")).payResult(1);
        // The second payment is awaited through its return log, and the counts after it show the
        // pay log and purchase event still at one.
        await(() -> logs("ttsdklog_return_buried_point") == 2);
        assertEquals("[pay:10, pay:10]", heard.toString());
        assertEquals(1, GameReportHelper.getEvents().size());
        assertEquals(1, logs("ttsdklog_pay"));

        // a new order left unpaid
        ZwPlatform.getInstance().pay(game, params(30));
        // lastIndexOf above indexOf means a second 41 has arrived, the one for the new order.
        await(() -> results.lastIndexOf(41) > results.indexOf(41));
        Activity page = next(game);
        // heard still holds only the two pay:10 entries until the back button adds pay:11 and
        // finishes the page.
        assertEquals(2, heard.size());
        click(view(page, "fenledor_iv_web_back"));
        assertEquals("[pay:10, pay:10, pay:11]", heard.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void zeroPriceSendsNothingAndOrderRefusalsGive11() throws Exception {
        logIn();
        // Price 0 is refused locally with a toast, and no pay/order request is made.
        ZwPlatform.getInstance().pay(game, params(0));
        assertEquals("参数有误，请检查参数！", toast());
        assertFalse(server.paths().contains("pay/order"));

        // order_code 400 gives pay:11, a toast and the selection activity showing the bind-card
        // field. order_code 500 with a message gives pay:11, that message as a toast, and no
        // activity.
        server.config().put("order_code", "400");
        ZwPlatform.getInstance().pay(game, params(6));
        await(() -> heard.contains("pay:11"));
        assertEquals("请先实名认证", toast());
        Activity card = next(game);
        assertTrue(card instanceof ZwSelectLoginActivity);
        assertNotNull(view(card, "fenledor_et_bind_card"));

        server.config().put("order_code", "500");
        server.config().put("order_message", "下单失败");
        ZwPlatform.getInstance().pay(game, params(6));
        await(() -> heard.size() == 2);
        assertEquals("[pay:11, pay:11]", heard.toString());
        assertEquals("下单失败", toast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void channelPayAsksAuthOrderAndClosesLoading() throws Exception {
        // Partner id 200 sends the order to pay/authorder instead of pay/order, and no page starts
        // once the loading dialog closes.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("zw_partner_id", "200");
        initPlatform();
        ZwPlatform.getInstance().pay(game, params(6));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        assertEquals("200", server.lastRequest("pay/authorder").get("partner_id"));
        assertFalse(server.paths().contains("pay/order"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private void logIn() throws Exception {
        LogIn.as(this, "payer", "pw1234");
        ZwSDK.getInstance().setSDKListener(new ZwSDKListenerAdapter() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }
        });
    }

    /**
     * Only the price varies between calls; product, role, server and cp order id stay fixed.
     */
    private static ZwPayParams params(float price) {
        ZwPayParams p = new ZwPayParams();
        p.setPrice(price);
        p.setProductId("gem60");
        p.setProductName("60钻石");
        p.setRoleId("r1");
        p.setServerId("s1");
        p.setOrderID("cp-1");
        return p;
    }

    private static ZwWebPayActivity.PayJsInterface cashier(WebView web) {
        return (ZwWebPayActivity.PayJsInterface) shadowOf(web).getJavascriptInterface("fenledor");
    }

    /**
     * Returns the first server log whose event matches, or null when none does.
     */
    private Map<String, String> log(String event) {
        for (Map<String, String> f : server.logs()) {
            if (event.equals(f.get("event"))) return f;
        }
        return null;
    }

    /**
     * Counts the server logs whose event matches, so a test can tell one report from two.
     */
    private int logs(String event) {
        int n = 0;
        for (Map<String, String> f : server.logs()) {
            if (event.equals(f.get("event"))) n++;
        }
        return n;
    }
}
