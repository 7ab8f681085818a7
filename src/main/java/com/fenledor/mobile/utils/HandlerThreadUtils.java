/*
 * Checks the logged-in user's online status with the server on a repeating timer and enforces the
 * server's verdict. startThread creates a Handler and a Runnable that reposts itself, so upload
 * runs at once and then every `time` seconds. upload signs the base and user parameters, sends a
 * GET on a new thread, and passes the JSON `state` and `msg` to ToastDialog. ToastDialog goes back
 * through ZwSDK's runOnMainThread to stop the loop, restrict login, show a dialog and log out. The
 * non-null mHandler and runnable fields mark a running loop, so a second startThread call is
 * ignored until removeCallbacks clears them.
 */
package com.fenledor.mobile.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.util.HttpUtils;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.platform.ZwPlatform;

import java.util.SortedMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerThreadUtils {


    private static HandlerThreadUtils instance;
    private Handler mHandler;
    private Runnable runnable;

    public static HandlerThreadUtils getInstance() {
        if (instance == null) {
            instance = new HandlerThreadUtils();
        }
        return instance;
    }

    public void startThread(final Activity context, final int time) {
        Log.d("fenledor", "start time:" + time);
        // When a loop is already scheduled, this call returns early, so repeated calls never stack
        // loops and their `time` value is ignored.
        if (mHandler != null || runnable != null) {
            return;
        }
        Log.d("fenledor", "start .....:" + time);
        // The no-argument Handler binds to the calling thread's Looper, so startThread must be
        // called from a thread that has one, such as the main thread.
        mHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                upload(context);
                // Seconds become milliseconds here, so a time of 60 gives 60000. The upload itself
                // is asynchronous, so the interval is measured from the start of each request.
                mHandler.postDelayed(this, time * 1000);
            }
        };
        // post rather than postDelayed makes the first check happen right away.
        mHandler.post(runnable);
    }

    public void removeCallbacks() {
        if (mHandler == null && runnable == null) {
            return;
        }
        // Clearing both fields after removing the pending post lets a later startThread begin a
        // new loop.
        mHandler.removeCallbacks(runnable);
        mHandler = null;
        runnable = null;
    }

    private void upload(final Activity activity) {
        final SortedMap<String, String> params = BaseHasMap.getBaseInfo(activity);
        params.put("user_id", ZwBaseInfo.gUser.getUser_id());
        params.put("age", ZwBaseInfo.gUser.getAge() + "");
        // sign is put last, so it covers every other parameter and not itself.
        params.put("sign", Md5Utils.sign(params));
        // Android does not allow network calls on the main thread, so the request runs on its own
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = HttpUtils.httpGet("http://sdk.gameportal.example/v1/game/checkonline", params);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 200 is acted on; any other code or a parse failure is just logged
                    // and the timer keeps going.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        int state = json.getInt("state");
                        String msg = json.getString("msg");
                        ToastDialog(activity, state, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("fenledor", result);
            }
        }).start();
    }

    private void ToastDialog(final Activity activity, final int state, final String msg) {
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Each of the two branches stops the timer first, so no further check fires after
                // a dialog is shown. State 1 shows the exit-only dialog. State 2 also sets
                // force_bind to 3 and shows the dialog that offers real-name verification. Any
                // other state changes nothing.
                if (state == 1) {
                    removeCallbacks();
                    ZwBaseInfo.restricted_login = true;
                    ZwDialogUtils.Dialog(activity, msg);
                    ZwPlatform.getInstance().logout(activity);
                } else if (state == 2) {
                    removeCallbacks();
                    ZwBaseInfo.gUser.setForce_bind(3);
                    ZwBaseInfo.restricted_login = true;
                    ZwDialogUtils.loginDialog(activity, msg);
                    ZwPlatform.getInstance().logout(activity);
                }
            }
        });
    }
}
