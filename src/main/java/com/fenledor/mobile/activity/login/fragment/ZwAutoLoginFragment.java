/*
 * Shows the saved account, waits about two seconds, then logs in again with stored credentials
 * unless the user switches account first. initView fills the account label, wires the switch
 * button and starts a Timer. The timer thread only posts messages to mHandler, which counts down
 * the shared duration field; once it drops below zero, mHandler stops the timer and picks token
 * login or account/password login from the stored zw_phone_login flag. A result either stores the
 * user in ZwBaseInfo.gUser and closes the activity, swaps to the login chooser, or reports code 5
 * through ZwSDK. Tapping switch or destroying the fragment stops the timer, so a countdown that
 * has not finished never starts a login.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动登录页面 <br>
 */
public class ZwAutoLoginFragment extends Fragment {

    private ZwLoginChooseFragment loginChooseFragment;
    private String account;
    /**
     * Countdown in milliseconds: each tick subtracts 1000, and login runs on the tick that takes
     * it below zero. With the first tick at 0 ms the value goes 2000 to 1000 at 0 ms, to 0 at 1000
     * ms and to -1000 at 2000 ms, so login starts about two seconds after the view is built.
     */
    private long duration = 2000;
    private ZwSwitchAccountFragment switchAccountFragment;
    /**
     * Set by startTimer and cleared by stopTimer; null means no countdown is running.
     */
    private Timer mTimer;
    private TimerTask mTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_auto_login"), container, false);
        initView(view);
        return view;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The TimerTask runs on the Timer's own thread and only posts message 1 here, so
     * the countdown, the login requests and the fragment changes all happen on this handler's
     * thread. The message content is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A tick that arrives while no activity is attached is dropped without decrementing
            // duration.
            if (null != getActivity()) {
                duration -= 1000;
                if (duration < 0) {
                    stopTimer();
                    // The account is read again from preferences rather than taken from the field
                    // set in initView; this value is passed to the float view service after a
                    // successful login.
                    final String account = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_account");
                    // The stored zw_phone_login flag picks the route: true means token login with
                    // the saved user id and token, false means account and password login.
                    if (ZwUtils.getStringKeyForBoolValue(getActivity(), "zw_phone_login")) {
                        final String userID = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_user");
                        final String token = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_token");
                        LoginImplAPI.tokenLogin(userID, token, new ZwHttpCallback<UserBean>() {
                            @Override
                            public void onSuccess(UserBean data) {
                                // Code 200 keeps the returned user globally, starts the float view
                                // service with account, user id and token, then closes the host
                                // activity if it is still attached.
                                if (data.getCode() == 200) {
                                    ZwBaseInfo.gUser = data.getData();
                                    ZwLoginControl.getInstance().phoneStartFloatViewService(ZwConnectSDK.getInstance().getActivity(), account, userID, token, true);
                                    if (getActivity() != null) getActivity().finish();
                                } else if (data.getCode() == -199 && getActivity() != null) {
                                    ToastUtil.showShort(getActivity(), data.getMsg());
                                    if (loginChooseFragment == null) {
                                        loginChooseFragment = new ZwLoginChooseFragment();
                                        ((ZwSelectLoginActivity) getActivity()).addFragment(loginChooseFragment);
                                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(loginChooseFragment, true);
                                    } else {
                                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(loginChooseFragment, false);
                                    }
                                } else {
                                    // Any other code shows the message on the SDK activity, sends
                                    // result code 5 to the SDK and closes the host activity.
                                    ToastUtil.showShort(ZwConnectSDK.getInstance().getActivity(), data.getMsg());
                                    // 发送登录错误回调
                                    ZwSDK.getInstance().onResult(5, data.getMsg());
                                    if (getActivity() != null) getActivity().finish();
                                }
                            }

                            // A request failure reports code 5 but leaves this activity open, with
                            // the countdown already stopped.
                            @Override
                            public void onFailed(String msg) {
                                ToastUtil.showShort(ZwConnectSDK.getInstance().getActivity(), msg);
                                // 发送登录错误回调
                                ZwSDK.getInstance().onResult(5, msg);
                            }
                        });
                    } else {
                        final String password = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_password");
                        LoginImplAPI.login(account, password, new ZwHttpCallback<UserBean>() {
                            @Override
                            public void onSuccess(UserBean user) {
                                // Unlike the token route, a non-200 code here only shows the
                                // message and reports code 5; there is no -199 branch and the
                                // activity stays open.
                                if (user.getCode() == 200) {
                                    ZwBaseInfo.gUser = user.getData();
                                    ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(), account, password, true);
                                    if (getActivity() != null) getActivity().finish();
                                } else {
                                    ToastUtil.showShort(ZwConnectSDK.getInstance().getActivity(), user.getMsg());
                                    // 发送登录错误回调
                                    ZwSDK.getInstance().onResult(5, user.getMsg());
                                }
                            }

                            @Override
                            public void onFailed(String msg) {
                                ToastUtil.showShort(ZwConnectSDK.getInstance().getActivity(), msg);
                                // 发送登录错误回调
                                ZwSDK.getInstance().onResult(5, msg);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * duration is not reset here, so a view created again continues from whatever count is left;
     * the clickable root consumes touches so they do not reach views underneath.
     */
    private void initView(View view) {
        view.setClickable(true);
        if (null != getActivity()) {
            // Used only for the label; the login itself reads the account again when the countdown
            // ends.
            account = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_account");
        }
        Button btSwitch = view.findViewById(ZwUtils.addRInfo("id", "fenledor_switch"));
        TextView tvAccount = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_auto_account"));
        tvAccount.setText(account);
        btSwitch.setOnClickListener(switchListener);
        // 开启计时器
        startTimer();
    }

    private void startTimer() {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // No initial delay and a 1000 ms period, so the first tick is posted at once.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Each reference is null-checked before it is cancelled and cleared, so a second call, as from
     * the switch button and then onDestroy, does nothing more.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    private View.OnClickListener switchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when ZwUtils.isFastClick returns true and an activity is attached. The
            // switch-account fragment is created and added on the first tap and shown again after
            // that; the countdown stops either way, so auto login does not run once the user chose
            // to switch.
            if (ZwUtils.isFastClick() && null != getActivity()) {
                if (switchAccountFragment == null) {
                    switchAccountFragment = new ZwSwitchAccountFragment();
                    ((ZwSelectLoginActivity) getActivity()).addFragment(switchAccountFragment);
                    ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(switchAccountFragment, true);
                } else {
                    ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(switchAccountFragment, false);
                }
                // 隐藏时就停止倒计时
                stopTimer();
            }
        }
    };

    /**
     * Stops the countdown when the fragment is destroyed, so the Timer thread no longer posts to
     * the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁时就取消计时器
        stopTimer();
    }
}
