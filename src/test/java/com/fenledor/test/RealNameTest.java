/*
 * Logs a test account in the way the account-login screen does, then checks what follows under the
 * server's settings: the phone-binding or ID-card screen, login code 4 to the game, or an
 * anti-addiction dialog. login takes key/value pairs for the server config. On its first call it
 * also runs init and the SDK's server init, and swaps ToastUtil's shared Toast for one that
 * records its texts. outcome reads and clears either the next started activity or the heard list,
 * so tests call it once per login.
 */
package com.fenledor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.platform.ZwSDKInitListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Real-name check, phone binding and anti-addiction, from a login as the account-login screen makes it. */
public class RealNameTest extends SdkTest {
    /** An ID number with a right check digit, born 2015-01-01. */
    private static final String MINOR = "110105201501010017";
    /**
     * One-element array so the anonymous init listener can set it; it also marks that login's
     * one-time setup has run.
     */
    private final boolean[] ready = new boolean[1];
    /** Every text ToastUtil shows: it shares one Toast, so a later text replaces an earlier one. */
    private final List<String> toasts = new ArrayList<>();

    /** Init, then the account login that ZwSelectLoginActivity.login runs, with the stand-in set as given. */
    private void login(String... config) throws Exception {
        // Arguments are key, value pairs; an odd count throws at config[i + 1]. Values stay in the
        // config for later logins in the same test.
        for (int i = 0; i < config.length; i += 2) server.config().put(config[i], config[i + 1]);
        if (!ready[0]) {
            server.addUser("gamer", "pw1234");
            initPlatform();
            ZwConnectSDK.getInstance().initSDK(game, new ZwSDKInitListener() {
                public void initSuccess() { ready[0] = true; }
                public void initFailed() { }
            });
            await(() -> ready[0]);
            heard.clear();
            // Replaces ToastUtil's private static mToast by reflection. setText records the text
            // before calling super, so texts later replaced on screen remain in toasts.
            Field shared = ToastUtil.class.getDeclaredField("mToast");
            shared.setAccessible(true);
            shared.set(null, new Toast(game) {
                public void setText(CharSequence s) {
                    toasts.add(s.toString());
                    super.setText(s);
                }
            });
        }
        // Cleared so the await below waits for this login's answer and not one left from an
        // earlier login.
        ZwBaseInfo.gUser = null;
        LoginImplAPI.login("gamer", "pw1234", new ZwHttpCallback<UserBean>() {
            public void onSuccess(UserBean data) {
                ZwBaseInfo.gUser = data.getData();
                // Mirrors the screen's success path: keep the user, then hand over to
                // ZwLoginControl, whose follow-up steps the tests inspect.
                ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(), "gamer", "pw1234", true);
            }
            public void onFailed(String msg) { heard.add("failed:" + msg); }
        });
        await(() -> ZwBaseInfo.gUser != null);
        // Advances the main looper by 200 ms so work posted with a short delay after login has run
        // before outcome looks.
        idle(200);
    }

    /** What the login led to: the screen's loginType (with isSave), or what the game heard. */
    private String outcome() {
        Intent i = shadowOf(game).getNextStartedActivity();
        // For example, a started bind screen with isSave true gives bind:true; with nothing
        // started and login code 4 heard, the result is [login:4].
        String r = i == null ? heard.toString() : i.getStringExtra("loginType") + ":" + i.getBooleanExtra("isSave", false);
        heard.clear();
        return r;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void type(Activity a, String id, String text) {
        this.<TextView>view(a, id).setText(text);
    }

    @Test
    public void bindingRulesPickTheScreenOrEnterTheGame() throws Exception {
        // Each row is open_bind, is_bind_phone, is_idcard_check, expected outcome. By the rows,
        // open_bind 1 needs phone then ID card, 2 only the phone, 3 only the ID card, and 0 enters
        // the game directly.
        String[][] cases = {{"1", "0", "0", "bind:true"}, {"1", "1", "0", "card:true"}, {"1", "1", "1", "[login:4]"},
                {"2", "0", "0", "bind:true"}, {"2", "1", "0", "[login:4]"}, {"3", "0", "0", "card:true"},
                {"3", "0", "1", "[login:4]"}, {"0", "0", "0", "[login:4]"}};
        for (String[] c : cases) {
            // Earlier rows' settings stay in the config, so every row sets all three keys.
            login("open_bind", c[0], "is_bind_phone", c[1], "is_idcard_check", c[2]);
            // The row joined with commas is the assertion message, naming the failing case.
            assertEquals(String.join(",", c), c[3], outcome());
        }
    }

    @Test
    public void idCardScreenChecksTheNumberAndBindsIt() throws Exception {
        // force_bind 0 leaves the close button visible; the last login sets force_bind 1 and it is
        // gone.
        login("open_bind", "3", "force_bind", "0");
        Activity card = next(game);
        assertEquals(View.VISIBLE, view(card, "fenledor_iv_close").getVisibility());
        View submit = view(card, "fenledor_bt_result_bind_card");
        // Empty fields, a name alone, and a rejected number each fail on the screen with a toast;
        // the null check below shows none of them reached bindIdcard.
        click(submit);
        assertEquals("姓名或者身份证号码不能为空", toast());
        type(card, "fenledor_et_bind_card_name", "张三");
        click(submit);
        assertEquals("身份证号码不能为空", toast());
        // This number is refused by the screen's own check, unlike MINOR.
        type(card, "fenledor_et_bind_card", "110105199001010011");
        click(submit);
        assertEquals("请输入正确的身份证号", toast());
        assertNull(server.lastRequest("account/bindIdcard"));

        heard.clear();
        type(card, "fenledor_et_bind_card", MINOR);
        click(submit);
        // A good binding ends with login code 4 to the game, and gUser takes the age the server
        // keeps for the user.
        await(() -> heard.contains("login:4"));
        assertTrue(toasts.contains("绑定身份证成功"));
        assertEquals(MINOR, server.lastRequest("account/bindIdcard").get("idcard"));
        assertEquals(server.user("gamer").get("age"), "" + ZwBaseInfo.gUser.getAge());
        assertTrue(card.isFinishing());

        // is_idcard_check goes back to 0 so this login opens the ID-card screen again.
        login("open_bind", "3", "is_idcard_check", "0", "force_bind", "1");
        assertEquals(View.GONE, view(next(game), "fenledor_iv_close").getVisibility());
    }

    @Test
    public void phoneBindingGoesOnToTheIdCardOrIntoTheGame() throws Exception {
        // After binding the phone under open_bind 1, the ID-card screen follows.
        login("open_bind", "1");
        Activity bind = next(game);
        type(bind, "fenledor_et_bind_phone", "13800000001");
        click(view(bind, "fenledor_bt_bind_get_code"));
        // The code that was sent is read back from the server by phone number and the bindphone
        // purpose.
        await(() -> server.smsCode("13800000001", "bindphone") != null);
        type(bind, "fenledor_et_bind_code", server.smsCode("13800000001", "bindphone"));
        click(view(bind, "fenledor_bt_bind_phone"));
        await(() -> bind.isFinishing());
        idle(200);
        assertEquals("13800000001", server.user("gamer").get("phone"));
        assertEquals("card:true", outcome());

        // Under open_bind 2 a bound phone is enough, so binding leads straight to login code 4.
        login("open_bind", "2", "is_bind_phone", "0");
        Activity bind2 = next(game);
        type(bind2, "fenledor_et_bind_phone", "13800000002");
        click(view(bind2, "fenledor_bt_bind_get_code"));
        await(() -> server.smsCode("13800000002", "bindphone") != null);
        type(bind2, "fenledor_et_bind_code", server.smsCode("13800000002", "bindphone"));
        heard.clear();
        click(view(bind2, "fenledor_bt_bind_phone"));
        await(() -> heard.contains("login:4"));
    }

    @Test
    public void noTimeLeftStopsTheLogin() throws Exception {
        // With count_open 1, no time left and age 0, a dialog whose positive button carries the
        // real-name text appears, and the game hears nothing.
        login("count_open", "1", "remained_ts", "0", "age", "0");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实名认证", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("[]", outcome());

        // With age 15, a new dialog appears with no positive button; its neutral button logs the
        // game out.
        login("count_open", "1", "remained_ts", "0", "age", "15");
        AlertDialog minor = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(minor != d);
        assertEquals(View.GONE, minor.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        click(minor.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("[logout]", outcome());
    }

    @Test
    public void onlineCheckLogsOutAndRestrictsUntilTheIdCardIsBound() throws Exception {
        // State 2 of the online check after this login logs the game out and shows
        // checkonline_msg; login then starts nothing until an ID card is bound.
        login("count_open", "1", "age", "15", "check_ts", "1", "checkonline_state", "2", "checkonline_msg", "请先实名认证");
        await(() -> heard.contains("logout"));
        // The check is sent with the logged-in user's id.
        assertEquals(ZwBaseInfo.gUser.getUser_id(), server.lastRequest("game/checkonline").get("user_id"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先实名认证", shadowOf(d).getMessage().toString());
        ZwPlatform.getInstance().login(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        // Set to 0 first so the checks after binding pass.
        server.config().put("checkonline_state", "0");
        // The dialog's positive button opens the ID-card screen without a close button.
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        Activity card = next(game);
        assertEquals(View.GONE, view(card, "fenledor_iv_close").getVisibility());
        type(card, "fenledor_et_bind_card_name", "张三");
        type(card, "fenledor_et_bind_card", MINOR);
        heard.clear();
        click(view(card, "fenledor_bt_result_bind_card"));
        await(() -> heard.contains("login:4"));
        assertFalse(ZwBaseInfo.restricted_login);
        ZwPlatform.getInstance().login(game);
        // Once the card is bound, restricted_login is off and login opens the screen with
        // loginType command.
        assertEquals("command:false", outcome());

        // State 1 makes the next online check log out again; idle(1000) advances the clock so that
        // check runs.
        server.config().put("checkonline_state", "1");
        server.config().put("checkonline_msg", "今日时长已用完");
        idle(1000);
        await(() -> heard.contains("logout"));
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("今日时长已用完", shadowOf(leave).getMessage().toString());
        // The dialog is built on the game Activity, reached through the ContextWrapper it holds,
        // and restricts login again.
        assertEquals(game, ((ContextWrapper) leave.getContext()).getBaseContext());
        assertTrue(ZwBaseInfo.restricted_login);
        ZwPlatform.getInstance().login(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
