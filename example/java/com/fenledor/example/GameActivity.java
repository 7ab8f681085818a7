/*
 * Forwards this Activity's lifecycle callbacks and permission results to the BasePluginLogic held
 * by PluginUtils, each one after the matching super call, and starts channel initialisation from
 * onCreate. plugin() fetches the plug-in again on every call instead of keeping a reference, so
 * each callback reaches whatever plug-in PluginUtils holds at that moment.
 */
package com.fenledor.example;

import android.app.Activity;
import android.os.Bundle;

import com.xh.channel.openapi.BasePluginLogic;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.tools.PluginUtils;

/**
 * A short game Activity doing the aggregation host's part and no more: under XhApplication (the manifest's
 * application) it hands its lifecycle to the plug-in that PluginUtils prepared and calls initChannel.
 */
public class GameActivity extends Activity {

    private BasePluginLogic plugin() {
        return PluginUtils.getInstance().getPlugin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onChannelCreate runs before initChannel, so the plug-in gets the Activity and its saved
        // state before the init request arrives; the init listener only prints success or failure
        // to standard output.
        super.onCreate(savedInstanceState);
        plugin().onChannelCreate(this, savedInstanceState);
        plugin().initChannel(this, new IInitListener() {
            @Override
            public void onInitSuccess() {
                System.out.println("game heard: init success");
            }

            @Override
            public void onInitFailed(String msg) {
                System.out.println("game heard: init failed " + msg);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        plugin().onChannelStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin().onChannelResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        plugin().onChannelPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        plugin().onChannelStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        plugin().onChannelDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code, permission names and grant results pass to the plug-in unchanged,
        // after the framework has handled them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        plugin().onChannelRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
