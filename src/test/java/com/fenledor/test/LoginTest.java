/*
 * Exercises the account screens of ZwSelectLoginActivity and the login APIs. It covers the choose
 * screen reached after the permission request, quick login, account login, the auto-login screen
 * and its countdown, account switching and removal, phone registration, raw LoginImplAPI calls and
 * logout. Most tests start from choose or autoScreen, and both run initPlatform and
 * ZwPlatform.login. Server behaviour is steered per test through server.config, stored users and
 * sms codes, and checked through server.paths and lastRequest. heard and token show what the game
 * received.
 */
package com.fenledor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKListenerAdapter;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.entity.LoginInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.CommonBean;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwLoginUtil;
import com.fenledor.mobile.utils.ZwUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginTest extends SdkTest {
    /**
     * Result codes from the SDK listener installed in choose; a thread-safe list, since callbacks
     * add entries while the test thread polls it.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    /**
     * Entries written by the callbacks that answer builds, each as a label, a colon, then the
     * server code or the failure message.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    /** Init, login, the permission request answered as Android would: the choose screen. */
    private Activity choose() throws Exception {
        initPlatform();
        ZwSDK.getInstance().setSDKListener(new ZwSDKListenerAdapter() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }
        });
        ZwPlatform.getInstance().login(game);
        final Activity a = next(game);
        // With no saved account, login opens the screen with loginType command, and quick login
        // stays unclickable until the permission answer arrives.
        assertEquals("command", a.getIntent().getStringExtra("loginType"));
        assertFalse(view(a, "fenledor_lv_quick_login").hasOnClickListeners());
        // Grants exactly what the activity asked for and delivers a zero-filled result array,
        // where zero is PERMISSION_GRANTED for each entry. The row becomes clickable only after
        // that.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        await(() -> view(a, "fenledor_lv_quick_login").hasOnClickListeners());
        return a;
    }

    private void tick(Activity a) {
        ((CheckBox) view(a, "fenledor_cb_rule")).setChecked(true);
    }

    private void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private View firstRow(LinearLayout rows, String id) {
        // Searches only the first row, which the switch test expects to hold the most recently
        // saved account.
        return rows.getChildAt(0).findViewById(ZwUtils.addRInfo("id", id));
    }

    private void accountLogin(Activity a, String name, String password) {
        type(a, "fenledor_et_account", name);
        type(a, "fenledor_et_password", password);
        click(view(a, "fenledor_bt_login"));
    }

    /** Whether any file on the shared external storage holds the text. */
    private static boolean sharedStorageHolds(File dir, String text) throws Exception {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, and the loop condition
        // treats that as empty. Subdirectories are searched recursively, and each file is read
        // whole as UTF-8.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory() ? sharedStorageHolds(files[i], text)
                    : new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8).contains(text)) return true;
        }
        return false;
    }

    private View floatLogo() {
        // The logo is found by tag on the game window's decor view, so null means no logo is
        // attached there.
        return game.getWindow().getDecorView().findViewWithTag("fenledor_float_logo");
    }

    @Test
    public void chooseScreenWorksAtOnceWhenThePermissionsAreAlreadyGranted() throws Exception {
        // With both permissions granted up front, the screen must not ask at all and must still
        // make quick login clickable.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initPlatform();
        ZwPlatform.getInstance().login(game);
        final Activity a = next(game);
        assertNull(shadowOf(a).getLastRequestedPermission());
        await(() -> view(a, "fenledor_lv_quick_login").hasOnClickListeners());
    }

    @Test
    public void chooseScreenStaysUsableWhenInitFails() throws Exception {
        // init_code 500 makes init fail. The choose screen still opens, and the account login
        // button then shows the init-failure toast ending in -300.
        server.config().put("init_code", "500");
        Activity a = choose();
        tick(a);
        click(view(a, "zw_user_login"));
        assertEquals("初始化失败！-300", toast());
    }

    @Test
    public void firstQuickLoginNeedsTheRuleThenMakesAnAccountAndEntersTheGame() throws Exception {
        final Activity a = choose();
        // Without the rule box ticked, the first tap only toasts and never reaches account/quick.
        click(view(a, "fenledor_lv_quick_login"));
        assertEquals("请先阅读并同意游戏用户注册协议", toast());
        assertFalse(server.paths().contains("account/quick"));

        tick(a);
        click(view(a, "fenledor_lv_quick_login"));
        // The generated name and password appear on screen, and the server's stored user under
        // that name must hold the shown password.
        await(() -> view(a, "fenledor_tv_show_username") != null && !text(a, "fenledor_tv_show_username").isEmpty());
        String name = text(a, "fenledor_tv_show_username");
        Map<String, String> user = server.user(name);
        assertEquals(user.get("password"), text(a, "fenledor_tv_show_password"));

        click(view(a, "fenledor_bt_enter_game"));
        // Entering the game must leave the token, result 44, the saved login list, the auto-login
        // flag, the float logo and a finishing screen all in place.
        await(() -> heard.contains("login:4"));
        assertEquals(Long.parseLong(user.get("user_id")), token.getUserID());
        assertEquals(name, token.getUsername());
        assertEquals(user.get("sdk_token"), token.getSdkToken());
        assertTrue(results.contains(44));
        assertEquals(name, ZwLoginUtil.getLoginInfo(game).get(0).getUsername());
        assertTrue(ZwUtils.getStringKeyForBoolValue(game, "fenledor_auto_login"));
        assertNotNull(floatLogo());
        assertTrue(a.isFinishing());
    }

    @Test
    public void accountLoginChecksEmptyFieldsAndThePassword() throws Exception {
        server.addUser("player1", "secret1");
        final Activity a = choose();
        tick(a);
        // Pressing login with both fields empty must stop before any account/login request.
        click(view(a, "zw_user_login"));
        click(view(a, "fenledor_bt_login"));
        assertEquals("账号或密码不能为空", toast());
        assertFalse(server.paths().contains("account/login"));

        // A wrong password produces login:5 and the password-error toast; the right one then
        // yields login:4 from the same screen.
        accountLogin(a, "player1", "wrong");
        await(() -> heard.contains("login:5"));
        assertEquals("账号或密码错误", toast());

        accountLogin(a, "player1", "secret1");
        await(() -> heard.contains("login:4"));
        assertEquals("player1", token.getUsername());
    }

    /** Login with a saved account: the auto-login screen. */
    private Activity autoScreen() throws Exception {
        initPlatform();
        ZwPlatform.getInstance().login(game);
        // Polls for the started activity rather than reading it at once, then checks that a saved
        // account makes the screen open with loginType auto.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity a = next(game);
        assertEquals("auto", a.getIntent().getStringExtra("loginType"));
        return a;
    }

    @Test
    public void autoLoginLogsInWithTheSavedPasswordAfterItsCountdown() throws Exception {
        server.addUser("player1", "secret1");
        ZwGetAccountUtil.saveLoginInfo(game, "player1", "secret1");
        Activity a = autoScreen();
        assertEquals("player1", text(a, "fenledor_tv_auto_account"));
        // The elapsed time shows the login waited out the countdown, at least 1500 ms, before
        // sending the saved password to account/login.
        long start = System.currentTimeMillis();
        await(() -> heard.contains("login:4"));
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals("secret1", server.lastRequest("account/login").get("password"));
        assertEquals("player1", token.getUsername());
    }

    @Test
    public void autoLoginAnsweredAfterItsScreenClosedStillLogsIn() throws Exception {
        server.addUser("player1", "secret1");
        ZwGetAccountUtil.saveLoginInfo(game, "player1", "secret1");
        initPlatform();
        ZwPlatform.getInstance().login(game);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The screen is built from the started intent by hand so the test can destroy it. It is
        // torn down while the account/login request sits between server.hold and server.release,
        // and login:4 must still reach the game afterwards.
        ActivityController<ZwSelectLoginActivity> screen = Robolectric.buildActivity(ZwSelectLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        server.hold();
        await(() -> server.paths().contains("account/login"));
        screen.pause().stop().destroy();
        server.release();
        await(() -> heard.contains("login:4"));
    }

    @Test
    public void autoLoginTellsTheGameWhenInitFails() throws Exception {
        ZwGetAccountUtil.saveLoginInfo(game, "player1", "secret1");
        // A saved account with a failing init gives login:5, and no screen is started.
        server.config().put("init_code", "500");
        initPlatform();
        ZwPlatform.getInstance().login(game);
        await(() -> heard.contains("login:5"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void autoLoginOfAPhoneAccountUsesItsSavedToken() throws Exception {
        // Phone accounts are saved with their id and sdk token plus the zw_phone_login flag. Auto
        // login then uses account/tokenLogin with that token and never account/login.
        String id = server.addUser("13800000001", "secret1");
        String sdkToken = server.user("13800000001").get("sdk_token");
        ZwGetAccountUtil.savePhoneLoginInfo(game, id, "13800000001", sdkToken);
        ZwUtils.setSharePreferences(game, "zw_phone_login", true);
        autoScreen();
        await(() -> heard.contains("login:4"));
        assertEquals(sdkToken, server.lastRequest("account/tokenLogin").get("sdk_token"));
        assertFalse(server.paths().contains("account/login"));
        assertEquals(Long.parseLong(id), token.getUserID());
    }

    @Test
    public void switchStopsTheCountdownListsNewestFirstRemovesAndChooses() throws Exception {
        server.addUser("older", "pw-old");
        server.addUser("newer", "pw-new");
        ZwGetAccountUtil.saveLoginInfo(game, "older", "pw-old");
        // Separates the two saves in time so the list can put the later save, newer, first.
        Thread.sleep(20);
        ZwGetAccountUtil.saveLoginInfo(game, "newer", "pw-new");
        Activity a = autoScreen();
        click(view(a, "fenledor_switch"));
        LinearLayout rows = view(a, "fenledor_ll_accounts");
        assertEquals(2, rows.getChildCount());
        assertEquals("newer", ((TextView) firstRow(rows, "fenledor_tv_item_account")).getText().toString());
        // Sleeping past the 1500 ms countdown and draining the main looper shows that the switch
        // tap stopped it. At the end exactly one account/login appears, the one from choosing the
        // row.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();

        click(firstRow(rows, "fenledor_bt_item_delete"));
        List<LoginInfo> saved = ZwLoginUtil.getLoginInfo(game);
        assertEquals(1, saved.size());
        assertEquals("older", saved.get(0).getUsername());
        // Removing the row must drop the account from ZwLoginUtil and leave its password in no
        // file under external storage.
        assertFalse(sharedStorageHolds(Environment.getExternalStorageDirectory(), "pw-old"));

        click(firstRow(rows, "fenledor_tv_item_account"));
        await(() -> heard.contains("login:4"));
        assertEquals("older", token.getUsername());
        assertEquals(1, Collections.frequency(server.paths(), "account/login"));
    }

    @Test
    public void phoneRegistrationNeedsTheSmsCodeAndBackReturnsToChoose() throws Exception {
        Activity a = choose();
        tick(a);
        // Back from the registration form must show the choose screen again.
        click(view(a, "fenledor_lv_user_register"));
        click(view(a, "fenledor_iv_back"));
        assertTrue(view(a, "fenledor_lv_quick_login").isShown());

        click(view(a, "fenledor_lv_user_register"));
        type(a, "fenledor_et_phone", "13900000002");
        click(view(a, "fenledor_bt_get_code"));
        // Waits until the server has issued a register code for this phone. A wrong code gives the
        // error toast without telling the game anything beyond init or setting gUser.
        await(() -> server.smsCode("13900000002", "register") != null);
        type(a, "fenledor_et_register_password", "pw123456");
        type(a, "fenledor_et_code", "wrong");
        click(view(a, "fenledor_bt_register"));
        await(() -> "验证码错误".equals(toast()));
        assertEquals("[init:1]", heard.toString());
        assertNull(ZwBaseInfo.gUser);

        type(a, "fenledor_et_code", server.smsCode("13900000002", "register"));
        click(view(a, "fenledor_bt_register"));
        await(() -> heard.contains("login:4"));
        assertEquals("13900000002", token.getUsername());
        assertTrue(results.contains(44));
    }

    /**
     * Builds a callback that records label:code on success or label:message on failure, so
     * outcomes compare as plain strings.
     */
    private ZwHttpCallback<CommonBean> answer(final String call) {
        return new ZwHttpCallback<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                answers.add(call + ":" + data.getCode());
            }

            @Override
            public void onFailed(String msg) {
                answers.add(call + ":" + msg);
            }
        };
    }

    @Test
    public void loginApiCallsWithoutAScreenAnswerWithTheServersCode() throws Exception {
        initPlatform();
        LoginImplAPI.getCode("13700000003", "loginphone", answer("sms"));
        LoginImplAPI.getCode("13700000003", "findpwd", answer("sms"));
        await(() -> answers.size() == 2);
        // The sms codes are read back from the server to complete the phone login and, later, the
        // password reset.
        LoginImplAPI.phonelogin("13700000003", server.smsCode("13700000003", "loginphone"), answer("phonelogin"));
        LoginImplAPI.userRegister("newname", "pw1", answer("register"));
        LoginImplAPI.switchLogin(answer("switch"));
        await(() -> answers.size() == 5);
        // Registering newname a second time is expected to answer 400, as is the phone login with
        // a bad code.
        LoginImplAPI.userRegister("newname", "pw2", answer("register again"));
        LoginImplAPI.forgetPassword("13700000003", server.smsCode("13700000003", "findpwd"), "changed", answer("forget"));
        LoginImplAPI.phonelogin("13700000003", "000000x", answer("bad code"));
        // Eight answers but only seven distinct expected entries, because both getCode calls
        // produce the same sms:200.
        await(() -> answers.size() == 8);
        assertTrue(answers.toString(), answers.containsAll(Arrays.asList("sms:200", "phonelogin:200", "register:200",
                "switch:200", "register again:400", "forget:200", "bad code:400")));
        assertEquals("changed", server.user("13700000003").get("password"));
    }

    @Test
    public void logoutTellsTheGameAndClearsTheLogin() throws Exception {
        server.addUser("player1", "secret1");
        Activity a = choose();
        tick(a);
        click(view(a, "zw_user_login"));
        accountLogin(a, "player1", "secret1");
        await(() -> heard.contains("login:4"));
        assertNotNull(floatLogo());

        // Logout must clear the token, turn auto login off and remove the float logo.
        ZwPlatform.getInstance().logout(game);
        await(() -> heard.contains("logout"));
        assertNull(ZwSDK.getInstance().getZWToken());
        assertFalse(ZwUtils.getStringKeyForBoolValue(game, "fenledor_auto_login"));
        assertNull(floatLogo());
    }
}
