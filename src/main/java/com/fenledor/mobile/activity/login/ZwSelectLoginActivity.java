/*
 * Hosts either the service and privacy agreement screen or one chain of login-flow fragments.
 * Agreeing stores isAgreeServiceAndPrivacy, then either calls ZwPlatform.setPrivacyListener or
 * initialises the game SDK and reports code 1. Declining, including by pressing back, opens a
 * dialog whose agree path runs that same step. In login mode, fragments move between one another
 * through addFragment, hideOthersFragment and backTo, and they call login and getCode here for
 * their network requests.
 */
package com.fenledor.mobile.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.login.fragment.ZwAutoLoginFragment;
import com.fenledor.mobile.activity.login.fragment.ZwBindCardFragment;
import com.fenledor.mobile.activity.login.fragment.ZwBindPhoneFragment;
import com.fenledor.mobile.activity.login.fragment.ZwLoginChooseFragment;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.dialog.ZwNoAgreeServicePrivacyDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.CommonBean;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.List;

/**
 * 登录、绑定与隐私协议界面的宿主 <br>
 * isPrivacy 为 true 时展示服务与隐私协议，否则按 loginType 展示对应的 Fragment
 */
public class ZwSelectLoginActivity extends FragmentActivity {

    private boolean isPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onBackPressed later checks the same field to treat back as declining.
        isPrivacy = getIntent().getBooleanExtra("isPrivacy", false);
        if (isPrivacy) {
            setContentView(ZwUtils.addRInfo("layout", "fenledor_fragment_privacy"));
            findViewById(ZwUtils.addRInfo("id", "fenledor_bt_privacy_agree")).setOnClickListener(privacyListener);
            findViewById(ZwUtils.addRInfo("id", "fenledor_bt_privacy_disagree")).setOnClickListener(privacyListener);
            // Returns before any fragment setup, so no container fragment exists in privacy mode.
            return;
        }
        setContentView(ZwUtils.addRInfo("layout", "fenledor_activity_select_login"));
        // Adding a fragment again here would stack a duplicate on top of the restored one.
        if (savedInstanceState != null) {
            // 重建时 FragmentManager 已恢复原有 Fragment
            return;
        }
        String loginType = getIntent().getStringExtra("loginType");
        Fragment fragment = null;
        // command maps to ZwLoginChooseFragment, auto to ZwAutoLoginFragment, card to
        // ZwBindCardFragment and bind to ZwBindPhoneFragment. Both bind fragments take isSave from
        // the Intent, defaulting to false.
        if ("command".equals(loginType)) {
            fragment = new ZwLoginChooseFragment();
        } else if ("auto".equals(loginType)) {
            fragment = new ZwAutoLoginFragment();
        } else if ("card".equals(loginType)) {
            ZwBindCardFragment bindCardFragment = new ZwBindCardFragment();
            bindCardFragment.setSave(getIntent().getBooleanExtra("isSave", false));
            fragment = bindCardFragment;
        } else if ("bind".equals(loginType)) {
            ZwBindPhoneFragment bindPhoneFragment = new ZwBindPhoneFragment();
            bindPhoneFragment.setSave(getIntent().getBooleanExtra("isSave", false));
            fragment = bindPhoneFragment;
        }
        // Any other or missing loginType closes the screen without reporting a result to
        // listeners.
        if (fragment == null) {
            Log.e("fenledor", "未知的登录类型: " + loginType);
            finish();
            return;
        }
        addFragment(fragment);
        // added is true because addFragment has just run, so this call only hides the others and
        // shows this one.
        hideOthersFragment(fragment, true);
    }

    /**
     * 添加 Fragment 到容器
     */
    public void addFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the add go through even after onSaveInstanceState, in which
        // case the add is not part of the saved state.
        getSupportFragmentManager().beginTransaction()
                .add(ZwUtils.addRInfo("id", "fenledor_fl_container"), fragment)
                .commitAllowingStateLoss();
        // Runs the transaction at once, so getFragments and isAdded already reflect it in the next
        // call.
        executePending();
    }

    /**
     * 隐藏其它 Fragment，只显示 fragment
     *
     * @param added fragment 是否刚刚通过 addFragment 添加（未添加时在此补上）
     */
    public void hideOthersFragment(Fragment fragment, boolean added) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        // getFragments may return null or contain null entries, and both are skipped.
        if (fragments != null) {
            for (Fragment other : fragments) {
                if (other != null && other != fragment) {
                    transaction.hide(other);
                }
            }
        }
        // With added false, a fragment not yet in the manager is added in the same transaction as
        // the hides and the show, so all of them commit together.
        if (!added && !fragment.isAdded()) {
            transaction.add(ZwUtils.addRInfo("id", "fenledor_fl_container"), fragment);
        }
        // show undoes an earlier hide, which is how backTo reveals a fragment that was only
        // hidden.
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        executePending();
    }

    /**
     * 返回：显示 FragmentManager 中第一个存在的指定类型 Fragment，都没有时关闭界面
     */
    public void backTo(Class<?>... classes) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Classes are tried in argument order, and the first exact class match wins. For example,
        // backTo(A.class, B.class) with only B present shows B; with neither present, the Activity
        // finishes.
        for (Class<?> clazz : classes) {
            for (int i = 0; fragments != null && i < fragments.size(); i++) {
                if (fragments.get(i) != null && fragments.get(i).getClass().equals(clazz)) {
                    hideOthersFragment(fragments.get(i), false);
                    return;
                }
            }
        }
        finish();
    }

    /**
     * 账号密码登录，成功后进入游戏并关闭界面
     */
    public void login(final String name, final String pwd) {
        ZwLoadingDialog.showDialogForLoading(this);
        LoginImplAPI.login(name, pwd, new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                ZwLoadingDialog.cancelDialogForLoading();
                // Only a non-null body with code 200 counts as success; a null body or any other
                // code goes through onFailed, which shows a toast and sends code 5.
                if (data != null && data.getCode() == 200) {
                    ZwBaseInfo.gUser = data.getData();
                    // Gets the Activity from ZwConnectSDK, not this screen, which finishes on the
                    // next line.
                    ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(), name, pwd, true);
                    finish();
                } else {
                    onFailed(data == null ? "服务器返回信息为空，请重试！" : data.getMsg());
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(ZwSelectLoginActivity.this, msg);
                // 发送登录错误回调
                ZwSDK.getInstance().onResult(5, msg);
            }
        });
    }

    /**
     * 获取短信验证码，提示服务器返回的信息
     */
    public void getCode(String phone, String codeType) {
        // An empty phone number is rejected locally with no request; otherwise the server's
        // message is shown as a toast.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, "手机号不能为空");
            return;
        }
        LoginImplAPI.getCode(phone, codeType, new ZwHttpCallback<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                ToastUtil.showShort(ZwSelectLoginActivity.this, data == null ? "服务器返回信息为空，请重试！" : data.getMsg());
            }

            @Override
            public void onFailed(String msg) {
                ToastUtil.showShort(ZwSelectLoginActivity.this, msg);
            }
        });
    }

    private void executePending() {
        try {
            // Throws IllegalStateException when called re-entrantly, for example from inside a
            // fragment lifecycle callback.
            getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            // 正在执行其它事务时，交由 FragmentManager 稍后执行
            Log.e("fenledor", "executePendingTransactions: " + e.getMessage());
        }
    }

    /**
     * 同意服务协议与隐私政策
     */
    private void agree() {
        ZwUtils.setSharePreferences(this, "isAgreeServiceAndPrivacy", true);
        // finish only schedules the close, so the calls that follow still run.
        finish();
        // isGetPrivacy chooses the follow-up: with it, setPrivacyListener runs; without it, the
        // game SDK is initialised and listeners receive code 1.
        if (getIntent().getBooleanExtra("isGetPrivacy", false)) {
            ZwPlatform.getInstance().setPrivacyListener();
        } else {
            ZwPlatform.getInstance().initGameSdk();
            //初始化成功回调
            ZwSDK.getInstance().onResult(1, "fenledor sdk init success");
        }
    }

    private void disagree() {
        // The dialog's agree callback runs the same agree() as the button, so both paths store
        // consent and continue the same way.
        ZwNoAgreeServicePrivacyDialog.showDialog(this, true, new ZwNoAgreeServicePrivacyDialog.AgreeCallBackListener() {
            @Override
            public void agree() {
                ZwSelectLoginActivity.this.agree();
            }
        }, null);
    }

    private View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when ZwUtils.isFastClick returns true; otherwise the click does nothing.
            if (ZwUtils.isFastClick()) {
                if (v.getId() == ZwUtils.addRInfo("id", "fenledor_bt_privacy_agree")) {
                    agree();
                } else {
                    disagree();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (isPrivacy) {
            // 协议界面返回等同于不同意
            disagree();
        } else {
            super.onBackPressed();
        }
    }
}
