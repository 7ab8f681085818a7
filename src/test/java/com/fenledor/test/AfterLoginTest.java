/*
 * Robolectric tests of what the SDK does after login: the floating icon and its menu, the service
 * and VIP links, the user centre's password change and account deletion, and role reporting and
 * exit. Each test logs in through LogIn.as against the test server and drives views found by tag
 * or resource name. It then checks the server's recorded state, the listener calls collected in
 * heard, and the toasts. Asynchronous requests are polled with await before any assertion depends
 * on them.
 */
package com.fenledor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.game.GameReportHelper;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.activity.ZwCommonWebActivity;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.utils.Md5Utils;
import com.fenledor.mobile.utils.ZwUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class AfterLoginTest extends SdkTest {

    /**
     * A fresh user sees the new-badge images until the user centre has been opened once. The
     * lookEmail flag saved at that point keeps the plain images after a logout and a new login.
     */
    @Test
    public void floatShowsNewImagesUntilUserCentreIsSeenAndItsMenuOpensAndCloses() throws Exception {
        // This value is set in the server config before login.
        server.config().put("show_mp_btn", "1");
        LogIn.as(this, "player", "pw1234");
        ImageView logo = floating("logo");
        // The icon must show the _new variant and not the plain one.
        assertTrue(shows(logo, "fenledor_float_girl_new") && !shows(logo, "fenledor_float_girl"));
        click(logo);
        ViewGroup menu = floating("menu");
        StringBuilder titles = new StringBuilder();
        // Titles are read from content descriptions, which ZwFloatMenuView sets from each item's
        // title; the expected string ends with a space because of this loop.
        for (int i = 0; i < menu.getChildCount(); i++) titles.append(menu.getChildAt(i).getContentDescription()).append(' ');
        assertEquals("用户中心 客服 VIP验证 关闭 ", titles.toString());
        // The first column's first child is its ImageView, matching ZwFloatMenuView's
        // icon-above-title layout.
        assertTrue(shows((ImageView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0), "fenledor_menu_account_email"));
        click(item("关闭"));
        // Tapping 关闭 must remove the menu view from the content tree.
        assertNull(floating("menu"));

        openUserCentre();
        ZwPlatform.getInstance().logout(game);
        // At this point heard must contain exactly the logout call, and the icon must be gone.
        assertEquals("[logout]", heard.toString());
        assertNull(floating("logo"));
        LogIn.as(this, "player", "pw1234");
        // After the new login the plain image is used, because lookEmail stays set.
        assertTrue(shows(floating("logo"), "fenledor_float_girl"));
        click(floating("logo"));
        assertTrue(shows((ImageView) ((ViewGroup) item("用户中心")).getChildAt(0), "fenledor_menu_account"));
    }

    /**
     * 客服 must open the configured service URL and log a goService event with the user id. VIP验证
     * must open the web activity with a signed URL. service() must load the service page carrying
     * the user, game and partner ids.
     */
    @Test
    public void serviceAndVipItemsAndServicePageCarryTheUser() throws Exception {
        server.config().put("qq_server", "http://kefu.example/qq");
        LogIn.as(this, "player", "pw1234");
        String uid = server.user("player").get("user_id");
        click(floating("logo"));
        click(item("客服"));
        Intent qq = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("http://kefu.example/qq", qq.getDataString());
        // The log request is asynchronous, so the test polls the server's received log forms.
        await(() -> server.logs().stream().anyMatch(f -> "goService".equals(f.get("event")) && uid.equals(f.get("user_id"))));

        // Seconds since the epoch taken before the click; expired_in must be now plus 600 within 2
        // s, e.g. now=1000 allows 1598 to 1602.
        long now = System.currentTimeMillis() / 1000;
        click(item("VIP验证"));
        Intent vip = shadowOf(game).getNextStartedActivity();
        assertEquals(ZwCommonWebActivity.class.getName(), vip.getComponent().getClassName());
        Uri url = Uri.parse(vip.getStringExtra("url"));
        Map<String, String> signed = new HashMap<>();
        // The six signed parameters are collected so that sign can be recomputed with
        // Md5Utils.signServer, which sorts keys before hashing.
        for (String k : new String[]{"uid", "game_id", "game_pkg", "expired_in", "token", "source"}) signed.put(k, url.getQueryParameter(k));
        // The expected values are the user id, game 1001, the demo package, source "sdk" and the
        // user's sdk_token.
        assertEquals(uid + " 1001 fenledor_demo sdk " + server.user("player").get("sdk_token"), signed.get("uid") + " "
                + signed.get("game_id") + " " + signed.get("game_pkg") + " " + signed.get("source") + " " + signed.get("token"));
        assertTrue(Math.abs(Long.parseLong(signed.get("expired_in")) - now - 600) <= 2);
        assertEquals(Md5Utils.signServer(signed), url.getQueryParameter("sign"));

        ZwPlatform.getInstance().service(game);
        WebView page = view(next(game), "fenledor_wv_web");
        assertEquals("https://sdk.portal.example/v3/game/gamekefu?user_id=" + uid + "&game_id=1001&game_pkg=fenledor_demo&partner_id=162",
                shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A wrong old password is rejected with a toast. The right one changes the password, and the
     * new password logs in with code 200. A forced delete failure closes the centre with an error
     * toast. A second delete logs the user out and removes them from the server.
     */
    @Test
    public void userCentreChangesPasswordAndDeletesTheAccount() throws Exception {
        LogIn.as(this, "keeper", "old111");
        Dialog centre = openUserCentre();
        assertEquals("keeper", ((TextView) find(centre, "fenledor_tv_user_account")).getText().toString());
        type(centre, "fenledor_et_old_password", "wrong1");
        type(centre, "fenledor_et_new_password", "new222");
        type(centre, "fenledor_et_confirm_password", "new222");
        click(find(centre, "fenledor_bt_modify_password"));
        await(() -> "原密码错误".equals(toast()));
        // Only the old password field is retyped; the new and confirm fields still hold new222.
        type(centre, "fenledor_et_old_password", "old111");
        click(find(centre, "fenledor_bt_modify_password"));
        await(() -> "修改密码成功".equals(toast()));
        // A one-element array lets the anonymous callback store a result that the await lambda can
        // read.
        final int[] code = new int[1];
        LoginImplAPI.login("keeper", "new222", new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                code[0] = data.getCode();
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        await(() -> code[0] == 200);

        // delete_code=500 makes the server refuse the deletion, and the exact toast text is
        // asserted below.
        server.config().put("delete_code", "500");
        click(find(centre, "fenledor_bt_delete_account"));
        await(() -> toast().startsWith("删除账号失败"));
        assertEquals("删除账号失败：code=500  , msg=删除失败", toast());
        // A failed deletion still dismisses the dialog, so the centre is reopened for the second
        // attempt.
        assertFalse(centre.isShowing());
        server.config().remove("delete_code");
        click(find(openUserCentre(), "fenledor_bt_delete_account"));
        await(() -> heard.contains("logout"));
        assertEquals("删除成功", toast());
        assertNull(server.user("keeper"));
    }

    /**
     * createrole and then levelup are submitted for the same role. Both must reach
     * GameReportHelper in order and produce one server log each with roleid r9. exitSDK must then
     * report code 36 to the listener.
     */
    @Test
    public void roleDataReachesServerAndAdServiceAndExitIsHeard() throws Exception {
        LogIn.as(this, "player", "pw1234");
        // Events recorded during login are cleared, so only this test's two submissions are
        // compared.
        GameReportHelper.getEvents().clear();
        ZwUserExtraData role = new ZwUserExtraData();
        role.setDataType("createrole");
        role.setRoleID("r9");
        role.setRoleName("剑客");
        role.setRoleLevel("1");
        role.setServerID("s2");
        role.setServerName("二区");
        ZwPlatform.getInstance().submitExtraData(role);
        role.setDataType("levelup");
        // The same object is reused and only the type and level change, so the second report
        // carries level 12.
        role.setRoleLevel("12");
        ZwPlatform.getInstance().submitExtraData(role);
        assertEquals("[createrole:r9, levelup:12]", GameReportHelper.getEvents().toString());
        await(() -> server.logs().stream().filter(f -> "r9".equals(f.get("roleid"))).count() == 2);
        // The createrole form is checked field by field: user id, role name, level, server id and
        // server name.
        Map<String, String> sent = server.logs().stream().filter(f -> "createrole".equals(f.get("logtype"))).findFirst().get();
        assertEquals(server.user("player").get("user_id") + " 剑客 1 s2 二区", sent.get("user_id") + " " + sent.get("rolename")
                + " " + sent.get("rolelevel") + " " + sent.get("serverid") + " " + sent.get("server_name"));

        ZwPlatform.getInstance().exitSDK(game);
        // heard must hold only the exit call with its code.
        assertEquals("[exit:36]", heard.toString());
    }

    /**
     * Finds SDK views attached to the activity content by the tag prefix plus name. It returns
     * null when the view is absent, which the tests use to assert removal. The unchecked cast lets
     * callers assign the result straight to ImageView or ViewGroup.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T floating(String name) {
        return (T) game.findViewById(android.R.id.content).findViewWithTag("fenledor_float_" + name);
    }

    /**
     * Finds a menu column by its content description, and fails the test when no column has that
     * title.
     */
    private View item(String title) {
        ViewGroup menu = floating("menu");
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.contentEquals(menu.getChildAt(i).getContentDescription())) return menu.getChildAt(i);
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Compares the displayed bitmap's pixels with the named drawable decoded fresh; the ImageView
     * must hold a BitmapDrawable, which ZwFloatMenuView's setImageBitmap provides.
     */
    private boolean shows(ImageView image, String drawable) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(game.getResources(), ZwUtils.addRInfo("drawable", drawable)));
    }

    /**
     * Opens the menu, taps 用户中心, and checks that the menu closed and lookEmail was saved before
     * returning the newest dialog.
     */
    private Dialog openUserCentre() {
        click(floating("logo"));
        click(item("用户中心"));
        assertNull(floating("menu"));
        assertTrue(ZwUtils.getStringKeyForBoolValue(game, "lookEmail"));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Resolves the view id by resource name through ZwUtils.addRInfo.
     */
    private static View find(Dialog dialog, String id) {
        return dialog.findViewById(ZwUtils.addRInfo("id", id));
    }

    /**
     * setText passes through the field's input filters, so the typed text is subject to the same
     * limits as keyboard input.
     */
    private static void type(Dialog dialog, String id, String text) {
        ((EditText) find(dialog, id)).setText(text);
    }
}
