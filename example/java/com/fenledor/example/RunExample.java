package com.fenledor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenledor.sandbox.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the example game under Robolectric with the server stand-in and prints what the game hears and which SDK
 * screen opened: mvn -q test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() {
        PortalServer server = PortalServer.start();
        // setup() drives create, start and resume, so initChannel has already run by the next
        // line.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs tasks posted to the main looper, so a screen started from them is recorded before
        // it is checked.
        ShadowLooper.idleMainLooper();
        // Returns null when nothing was started, hence the "none" branch.
        Intent screen = shadowOf(game).getNextStartedActivity();
        System.out.println("SDK screen opened: " + (screen == null ? "none"
                : screen.getComponent().getClassName() + (screen.getBooleanExtra("isPrivacy", false) ? " (privacy agreement)" : "")));
        server.stop();
    }
}
