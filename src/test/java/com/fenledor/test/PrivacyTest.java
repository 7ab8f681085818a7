/*
 * Drives the SDK's service-and-privacy agreement through Robolectric. init and getPrivacy open an
 * agreement screen on the game Activity. Each test clicks that screen's buttons or the warning
 * dialog's buttons, then checks the stored agreement flag, what the init or privacy listener
 * heard, and which activity or web page was started. Where a test runs init a second time, it
 * first resets the stored flag to false so the screen appears again.
 */
package com.fenledor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.fenledor.mobile.activity.ZwCommonWebActivity;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.platform.ZwPrivacyListener;
import com.fenledor.mobile.utils.ZwUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class PrivacyTest extends SdkTest {
    /**
     * The grant arrays in the permission test line up with these by index, so {-1, 0} denies only
     * READ_PHONE_STATE and grants WRITE_EXTERNAL_STORAGE.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Each answer privacyListener receives, in order; tests compare its toString, such as [true,
     * true].
     */
    private final List<Boolean> agreed = new ArrayList<>();
    private final ZwPrivacyListener privacyListener = new ZwPrivacyListener() {
        @Override
        public void isAgree(boolean agree) {
            agreed.add(agree);
        }
    };

    /**
     * Reads a boolean preference of the game through ZwUtils; used here for the agreement flag and
     * the failed-permissions flag.
     */
    private boolean stored(String key) {
        return ZwUtils.getStringKeyForBoolValue(game, key);
    }

    /** The agreement screen the last call opened on the game. */
    private Activity privacyScreen() {
        Activity screen = next(game);
        // Fails unless the started intent carries isPrivacy=true, so the caller knows it has the
        // agreement screen.
        assertTrue(screen.getIntent().getBooleanExtra("isPrivacy", false));
        return screen;
    }

    private Dialog dialog() {
        // Only the latest dialog Robolectric tracked, so call this right after the click that
        // brings up the wanted dialog.
        return ShadowDialog.getLatestDialog();
    }

    private void clickIn(Dialog dialog, String id) {
        // Turns the view name into an id through ZwUtils.addRInfo with type "id", the same lookup
        // SdkTest.view uses.
        click(dialog.findViewById(ZwUtils.addRInfo("id", id)));
    }

    @Test
    public void freshInitWaitsForTheAgreementThenCompletes() {
        ZwPlatform.getInstance().init(game, listener);
        Activity screen = privacyScreen();
        // Nothing reaches the game's listener before the user answers the screen.
        assertTrue(heard.isEmpty());
        click(view(screen, "fenledor_bt_privacy_agree"));
        assertTrue(stored("isAgreeServiceAndPrivacy"));
        assertTrue(screen.isFinishing());
        // Agreeing gives exactly one init callback, with code 1.
        assertEquals("[init:1]", heard.toString());
    }

    @Test
    public void disagreeWarnsWithLinksThenAgreesOrClosesWithoutInit() {
        ZwPlatform.getInstance().init(game, listener);
        Activity screen = privacyScreen();
        click(view(screen, "fenledor_bt_privacy_disagree"));
        Dialog warning = dialog();
        assertTrue(warning.isShowing());
        assertEquals("温馨提示", ((TextView) warning.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"))).getText().toString());
        TextView text = warning.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_change"));
        Spanned spanned = (Spanned) text.getText();
        String[] links = {"《服务协议》", "《隐私政策》"};
        String[] urls = {"https://cdn.gamesdk.example/privacy/agreement.html", "https://cdn.gamesdk.example/privacy/index.html"};
        // The loop expects the spans in the same order as links and urls, so index i pairs the
        // underlined text with its page.
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(links[i], spanned.subSequence(spanned.getSpanStart(spans[i]), spanned.getSpanEnd(spans[i])).toString());
            spans[i].onClick(text);
            // The span starts the web screen from the agreement screen, so the intent is read from
            // that Activity rather than from game.
            Intent web = shadowOf(screen).getNextStartedActivity();
            assertEquals(ZwCommonWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra("url"));
        }
        // Agreeing from the warning has the same effect as the agree button: flag stored, screen
        // finished, one init:1.
        clickIn(warning, "fenledor_bt_agree");
        assertFalse(warning.isShowing());
        assertTrue(screen.isFinishing());
        assertTrue(stored("isAgreeServiceAndPrivacy"));
        assertEquals("[init:1]", heard.toString());

        // Clearing both the flag and heard makes the second init open the screen again and lets
        // the empty check below mean something.
        ZwUtils.setSharePreferences(game, "isAgreeServiceAndPrivacy", false);
        heard.clear();
        ZwPlatform.getInstance().init(game, listener);
        screen = privacyScreen();
        click(view(screen, "fenledor_bt_privacy_disagree"));
        // Choosing not to use closes the screen without storing the flag and without any init
        // callback.
        clickIn(dialog(), "fenledor_bt_do_not_use");
        assertTrue(screen.isFinishing());
        assertFalse(stored("isAgreeServiceAndPrivacy"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void getPrivacyAsksOnceThenAnswersAtOnce() {
        // getPrivacy opens the same screen with isGetPrivacy set and reports to privacyListener,
        // not to the init listener.
        ZwPlatform.getInstance().getPrivacy(game, privacyListener);
        Activity screen = privacyScreen();
        assertTrue(screen.getIntent().getBooleanExtra("isGetPrivacy", false));
        assertTrue(agreed.isEmpty());
        click(view(screen, "fenledor_bt_privacy_agree"));
        assertEquals("[true]", agreed.toString());
        assertTrue(heard.isEmpty());

        // With agreement stored, a second call answers true at once and starts no activity.
        ZwPlatform.getInstance().getPrivacy(game, privacyListener);
        assertEquals("[true, true]", agreed.toString());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void userAgreementAndPrivacyPagesCarryTheGameSubject() {
        // Each call shows a web dialog; idling the main looper lets the page load before its last
        // loaded url is read. Type 1 and type 2 pick different paths but both carry subject=1.
        ZwPlatform.getInstance().getUserAndPrivacy(game, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("https://sdk.portal.example/v3/app/ss?subject=1", pageOf(dialog()));
        ZwPlatform.getInstance().getUserAndPrivacy(game, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("https://sdk.portal.example/v3/app/privacy?subject=1", pageOf(dialog()));
    }

    private String pageOf(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return shadowOf((android.webkit.WebView) dialog.findViewById(ZwUtils.addRInfo("id", "fenledor_wv_dialog"))).getLastLoadedUrl();
    }

    @Test
    public void grantedPermissionsPassDeniedOnesWarnThenAskAgainOrReinit() {
        // Code 100 with both permissions granted passes quietly. After the flag is cleared, one
        // denial brings up the warning. Agreeing there asks again with request code 300, and only
        // the all-granted answer to 300 stores the flag.
        initPlatform();
        ZwPlatform.getInstance().onRequestPermissionResult(game, 100, PERMISSIONS, new int[]{0, 0});
        ZwUtils.setSharePreferences(game, "isAgreeServiceAndPrivacy", false);
        ZwPlatform.getInstance().onRequestPermissionResult(game, 100, PERMISSIONS, new int[]{-1, 0});
        clickIn(dialog(), "fenledor_bt_agree");
        assertEquals(300, shadowOf(game).getLastRequestedPermission().requestCode);
        assertFalse(stored("isAgreeServiceAndPrivacy"));
        ZwPlatform.getInstance().onRequestPermissionResult(game, 300, PERMISSIONS, new int[]{0, 0});
        assertTrue(stored("isAgreeServiceAndPrivacy"));

        // Denying both and choosing not to use closes the dialog, but the game stays open and
        // userIsFiledPermissions is stored. heard then holds one more init:1 than initPlatform
        // gave.
        ZwPlatform.getInstance().onRequestPermissionResult(game, 100, PERMISSIONS, new int[]{-1, -1});
        Dialog warning = dialog();
        clickIn(warning, "fenledor_bt_do_not_use");
        assertFalse(warning.isShowing());
        assertFalse(game.isFinishing());
        assertTrue(stored("userIsFiledPermissions"));
        assertEquals("[init:1, init:1]", heard.toString());
    }
}
