/*
 * Shows the first login-choice screen. Until the "ZwIsAgreeServiceAndPrivacy" preference is
 * stored, it asks for phone-state and storage permissions. It then initializes the SDK and wires
 * the buttons. SDK init ends in initView whether it succeeds or fails. Each button checks the rule
 * checkbox and the SDK init data before showing another fragment through ZwSelectLoginActivity's
 * addFragment and hideOthersFragment. Quick login calls the server, stores the returned account
 * and shows the username fragment, reporting failures through ZwSDK.onResult.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.dialog.ZwLoginListener;
import com.fenledor.mobile.dialog.ZwMoreUserDialog;
import com.fenledor.mobile.dialog.ZwWebViewDialog;
import com.fenledor.mobile.entity.LoginInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwSDKInitListener;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwLoginUtil;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;
import java.util.List;

public class ZwLoginChooseFragment extends Fragment {
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; the result handler
     * ignores every other code.
     */
    private int mRequestCode = 100;
    /**
     * Full set, requested when no rationale is due; it is also passed on the direct call made when
     * nothing needs asking.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
    /**
     * Storage-only set, requested instead when the system reports that a rationale for phone state
     * should be shown.
     */
    private String writePermissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Accounts read from local storage by getAccountList; more than one entry makes quick login
     * open the account dialog first.
     */
    private List<LoginInfo> mLoginInfoList;
    /**
     * Assigned in initView; the click listeners are only attached there, so they find it set.
     */
    private CheckBox cbRule;
    /**
     * These child fragments are created on the first click and cached, and later clicks only
     * re-show them with hideOthersFragment(..., false).
     */
    private ZwSwitchAccountFragment zwSwitchAccountFragment;
    private ZwPhoneRegisterFragment phoneRegisterFragment;
    private ZwShowUsernameFragment showUsernameFragment;
    ZwLoginAccountFragment zwLoginAccountFragment;
    /**
     * Kept so the asynchronous SDK-init callbacks and the permission result can run initView on
     * the same inflated view.
     */
    private View view;
    /**
     * Permission hint, made visible only while a permission request is outstanding.
     */
    private TextView tvTips;


    public ZwLoginChooseFragment(){
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through ZwUtils.addRInfo instead of R
        // constants.
        view = inflater.inflate(ZwUtils.addRInfo("layout","fenledor_fragment_login"),container,false);

        tvTips = view.findViewById(ZwUtils.addRInfo("id", "fenledor_select_login_tv_tips"));
        List<String> permissionLists = new ArrayList<>();
        // Flag not set yet: this branch deals with permissions and leaves all view setup to
        // onRequestPermissionsResult.
        if(!ZwUtils.getStringKeyForBoolValue(getActivity(), "ZwIsAgreeServiceAndPrivacy")){
            // Runtime permissions exist only from Android 6.0, so below that the list stays empty
            // and the direct-call branch runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionLists.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            // permissionLists only decides whether to ask at all; the request itself uses the
            // fixed arrays, not this list.
            if(!permissionLists.isEmpty())
            {
                // Example: phone state was denied once before, so the rationale check is true and
                // only storage is requested; otherwise both entries of permissions are requested.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    tvTips.setVisibility(View.VISIBLE);
                    requestPermissions(writePermissions, mRequestCode);
                } else {
                    tvTips.setVisibility(View.VISIBLE);
                    requestPermissions(permissions, mRequestCode);
                }
            } else {
                // 权限均已授予或系统低于6.0无需申请，按已应答继续
                onRequestPermissionsResult(mRequestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }

        }else {
            // Agreement already stored: no prompt, and the hint stays hidden.
            tvTips.setVisibility(View.GONE);

            // Null init data means the SDK is not initialized. initView runs from either callback,
            // so the screen is built even after a failed init; the buttons re-check init data
            // themselves.
            if(ZwSDK.getInstance().getInitData() == null)
            {
                ZwConnectSDK.getInstance().initSDK(ZwSDK.getInstance().getContext(), new ZwSDKInitListener() {
                    @Override
                    public void initSuccess() {
                        initView(view);
                    }

                    @Override
                    public void initFailed() {
                        initView(view);
                    }
                });
            }else
            {
                Log.e("fenledor","已初始化");
                initView(view);
            }
        }

        // Returned before any asynchronous init finishes; initView may attach listeners to this
        // same view later.
        return view;
    }

    //获取初始化状态或用户已同意获取权限后初始化视图
    private void initView(View view) {
        // A clickable root consumes taps, so they do not fall through to views underneath it in
        // the container.
        view.setClickable(true);
        LinearLayout userLogin = view.findViewById(ZwUtils.addRInfo("id", "zw_user_login"));
        LinearLayout quickLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_lv_quick_login"));
        LinearLayout userRegister = view.findViewById(ZwUtils.addRInfo("id", "fenledor_lv_user_register"));
        cbRule = view.findViewById(ZwUtils.addRInfo("id","fenledor_cb_rule"));
        TextView tvRecentLogin = view.findViewById(ZwUtils.addRInfo("id","fenledor_tv_recent_login"));
        TextView tvUserRule = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_user_rule"));

        // With arguments, the recent-login entry is made visible when "isAuto" is true; when it is
        // false, the layout's own visibility is kept. Without arguments, the entry is hidden.
        Bundle bundle = getArguments();
        if(bundle != null){
            if(bundle.getBoolean("isAuto")){
                tvRecentLogin.setVisibility(View.VISIBLE);
            }
        }else{
            tvRecentLogin.setVisibility(View.GONE);
        }

        // 获取本地存储中的账号列表
        getAccountList();

        userLogin.setOnClickListener(userLoginListener);
        tvRecentLogin.setOnClickListener(recentLoginListener);
        quickLogin.setOnClickListener(quickListener);
        userRegister.setOnClickListener(userRegisterListener);
        tvUserRule.setOnClickListener(userRuleListener);
    }

    private View.OnClickListener userRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isFastClick gates every listener here, dropping rapid repeat taps.
            if (ZwUtils.isFastClick()){
                // Stops clicks that arrive after the fragment has detached from its activity.
                if (getActivity() == null) return;

                // The agreement checkbox must be ticked; unchecked, only the agreement toast
                // appears.
                if(cbRule.isChecked()){
                    if(ZwSDK.getInstance().getInitData() == null)
                    {
                        ToastUtil.showShort(getActivity(),"初始化失败！-300");
                    }else {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // Any ZwPhoneRegisterFragment already in the manager is reused, even one
                        // not created here, and told to return to this screen. The cached field is
                        // consulted only when none is found.
                        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                            if (fragmentManager.getFragments().get(i).getClass().equals(ZwPhoneRegisterFragment.class)) {
                                ((ZwPhoneRegisterFragment) fragmentManager.getFragments().get(i)).setWhereGoto("chooseLogin");
                                ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(fragmentManager.getFragments().get(i), false);
                                return;
                            }
                        }
                        // The second argument is true right after addFragment on first creation
                        // and false when an existing instance is re-shown.
                        if (phoneRegisterFragment == null){
                            phoneRegisterFragment = new ZwPhoneRegisterFragment();
                            phoneRegisterFragment.setWhereGoto("chooseLogin");
                            ((ZwSelectLoginActivity)getActivity()).addFragment(phoneRegisterFragment);
                            ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(phoneRegisterFragment, true);
                        }else{
                            phoneRegisterFragment.setWhereGoto("chooseLogin");
                            ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(phoneRegisterFragment, false);
                        }
                    }
                }else{
                    Toast.makeText(getContext(),"请先阅读并同意游戏用户注册协议",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private View.OnClickListener userRuleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ZwUtils.isFastClick()){
                if (getActivity() == null) return;
                // The agreement page is chosen by the integer game_subject meta-data, appended as
                // a query parameter.
                int gameSubject = ZwSDKTools.getMetaDataInt(getActivity(), "game_subject");
                String url = "https://sdk.gamehost.example/v3/app/docs?subject=" + gameSubject;
                ZwWebViewDialog.showDialog(getActivity(), url);
            }
        }
    };

    private View.OnClickListener userLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ZwUtils.isFastClick()){
                if (getActivity() == null) return;

                // Same agreement and init checks as registration before the account-login fragment
                // is shown.
                if(cbRule.isChecked()){
                    if(ZwSDK.getInstance().getInitData() == null)
                    {
                        ToastUtil.showShort(getActivity(),"初始化失败！-300");
                    }else
                    {
                        if(zwLoginAccountFragment == null){
                            zwLoginAccountFragment = new ZwLoginAccountFragment();
                            ((ZwSelectLoginActivity)getActivity()).addFragment(zwLoginAccountFragment);
                            ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(zwLoginAccountFragment, true);
                        }else{
                            ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(zwLoginAccountFragment, false);
                        }
                    }
                }else{
                    Toast.makeText(getContext(),"请先阅读并同意游戏用户注册协议",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private View.OnClickListener recentLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ZwUtils.isFastClick()){
                if (getActivity() == null) return;

                // If a ZwBindCardFragment exists anywhere in the manager, the switch-account
                // fragment is shown and the scan stops there.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                    if (fragmentManager.getFragments().get(i).getClass().equals(ZwBindCardFragment.class)) {
                        if(zwSwitchAccountFragment == null){
                            zwSwitchAccountFragment = new ZwSwitchAccountFragment();
                            ((ZwSelectLoginActivity)getActivity()).addFragment(zwSwitchAccountFragment);
                            ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(zwSwitchAccountFragment, true);
                        }else{
                            ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(zwSwitchAccountFragment, false);
                        }
                        return;
                    }
                    else if(fragmentManager.getFragments().get(i) != null){
                        // Before such a match, each visible fragment met causes the fragment
                        // listed just before it to be shown. Example: fragments [A, B] with B
                        // visible and no bind-card fragment, so A is shown.
                        if(fragmentManager.getFragments().get(i).isVisible()){
                            ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(fragmentManager.getFragments().get(i - 1), false);
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener quickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ZwUtils.isFastClick()){

                if(cbRule.isChecked()){
                    // 若已存储多个账号，则弹窗，展示更多登录方式
                    if(mLoginInfoList != null && mLoginInfoList.size() > 1){
                        ZwMoreUserDialog.showDialog(getActivity(), new ZwLoginListener() {
                            @Override
                            public void login() {
                                quick();
                            }
                        });

                    }else{
                        quick();
                    }

                }else{
                    Toast.makeText(getContext(),"请先阅读并同意游戏用户注册协议",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void quick(){
        // Init data is checked again here because quick is also reached from the dialog callback,
        // which skips the listener's path.
        if(ZwSDK.getInstance().getInitData() == null)
        {
            ToastUtil.showShort(getActivity(),"初始化失败！-300");
            return;
        }

        // Closes the multi-account dialog when quick was started from it.
        ZwMoreUserDialog.cancelDialog();

        // The loading dialog is closed in both onSuccess and onFailed.
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.quickLogin(getActivity(),new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(final UserBean user) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (user != null) {
                    if (user.getCode() == 200) {
                        // The user is stored globally and its credentials saved before the
                        // activity check, so the account is kept even if the fragment has
                        // detached.
                        ZwBaseInfo.gUser = user.getData();
                        ZwGetAccountUtil.saveLoginInfo(ZwConnectSDK.getInstance().getActivity(),user.getData().getUsername(),user.getData().getPassword());
                        // From here on only UI work remains, which needs an attached activity.
                        if(getActivity() == null) return;

                        if(showUsernameFragment == null){
                            showUsernameFragment = new ZwShowUsernameFragment();
                            ((ZwSelectLoginActivity)getActivity()).addFragment(showUsernameFragment);
                            ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(showUsernameFragment, true);
                        }else{
                            ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(showUsernameFragment, false);
                        }

                    }else {
                        // Non-200 code: the server message is toasted, then reported with result
                        // code 5 followed by 40.
                        ToastUtil.showShort(ZwConnectSDK.getInstance().getActivity(),user.getMsg());
                        //返回登录结果
                        ZwSDK.getInstance().onResult(5, user.getMsg());
                        ZwSDK.getInstance().onResult(40, user.getMsg());
                    }
                } else {
                    // Null body: only a toast is shown, and no result callback is made.
                    ToastUtil.showShort(ZwConnectSDK.getInstance().getActivity(),"服务器信息返回为空，请重试！");
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                // Request failure reports result code 5 only, without a toast.
                ZwSDK.getInstance().onResult(5, msg);
            }
        });
    }

    private void getAccountList(){
        // A null from storage becomes an empty list, so the field is never null once initView has
        // run.
        mLoginInfoList = ZwLoginUtil.getLoginInfo(getActivity());
        if(mLoginInfoList == null){
            mLoginInfoList = new ArrayList<>();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also reached directly from onCreateView with made-up grant results. grantResults is
        // never read, so any answer, granted or denied, stores the agreement and continues.
        if(mRequestCode == requestCode){
            Log.e("fenledor", "onRequestPermissionsResult: " );
            tvTips.setVisibility(View.GONE);
            // The stored flag sends later onCreateView calls down the no-prompt path.
            ZwUtils.setSharePreferences(getActivity(), "ZwIsAgreeServiceAndPrivacy", true);

            // Unlike onCreateView, init is started here without checking for existing init data.
            ZwConnectSDK.getInstance().initSDK(ZwSDK.getInstance().getContext(), new ZwSDKInitListener() {
                @Override
                public void initSuccess() {
                    initView(view);
                }

                @Override
                public void initFailed() {
                    initView(view);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus on each resume so its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles one press once. Back reports result code 5 and
                // finishes the whole activity rather than returning to an earlier fragment.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    ZwSDK.getInstance().onResult(5,"zw_login fail");
                    getActivity().finish();
                    return true;
                }

                return false;
            }
        });
    }


}
