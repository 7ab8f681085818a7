/*
 * Registers a new account from a phone number, a verification code and a password. On success it
 * stores the returned user in ZwBaseInfo.gUser, starts the float-view service and closes the host
 * activity. One shared click listener dispatches on the clicked view id: the code button calls the
 * host's getCode with the "register" type, the register button runs register(), and any other view
 * (the back button) is routed by whereGoto. Callers set whereGoto before back is pressed.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 手机号注册 <br>
 */
public class ZwPhoneRegisterFragment extends Fragment {

    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    /** 返回时去往的页面，"chooseLogin" 为登录方式选择页 */
    private String whereGoto;

    public void setWhereGoto(String whereGoto) {
        this.whereGoto = whereGoto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_phone_register"), container, false);
        // The clickable root consumes touches so they don't fall through to views stacked beneath
        // this fragment.
        view.setClickable(true);
        etPhone = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_phone"));
        etCode = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_code"));
        etPassword = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_register_password"));
        view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_get_code")).setOnClickListener(clickListener);
        view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_register")).setOnClickListener(clickListener);
        view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back")).setOnClickListener(clickListener);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick() && getActivity() != null) {
                ZwSelectLoginActivity activity = (ZwSelectLoginActivity) getActivity();
                String phone = etPhone.getText().toString().trim();
                // Ids are compared with values from ZwUtils.addRInfo. The back button is handled
                // only after it falls past both id checks.
                if (v.getId() == ZwUtils.addRInfo("id", "fenledor_bt_get_code")) {
                    activity.getCode(phone, "register");
                } else if (v.getId() == ZwUtils.addRInfo("id", "fenledor_bt_register")) {
                    register(activity, phone, etCode.getText().toString().trim(), etPassword.getText().toString().trim());
                } else if ("chooseLogin".equals(whereGoto)) {
                    activity.backTo(ZwLoginChooseFragment.class);
                } else {
                    activity.finish();
                }
            }
        }
    };

    private void register(final Activity activity, String phone, String code, final String password) {
        // Validation runs before the loading dialog appears, so an empty field never leaves a
        // spinner open.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            ToastUtil.showShort(activity, "手机号、验证码或密码不能为空");
            return;
        }
        ZwLoadingDialog.showDialogForLoading(activity);
        // The "register" argument matches the type that the code button sends to getCode for this
        // flow.
        LoginImplAPI.phoneRegister(phone, code, "register", password, new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                // The loading dialog is cancelled first on every path, including the failure
                // routed below.
                ZwLoadingDialog.cancelDialogForLoading();
                // Only a non-null body with code 200 counts as success. Any other code goes to
                // onFailed with the server message, and a null body goes to onFailed with a fixed
                // retry text.
                if (data != null && data.getCode() == 200) {
                    ZwBaseInfo.gUser = data.getData();
                    // The float service gets the password typed here, not one taken from the
                    // response. It is started with the SDK's stored activity rather than this
                    // fragment's host.
                    ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(), data.getData().getUsername(), password, false);
                    activity.finish();
                } else {
                    onFailed(data == null ? "服务器返回信息为空，请重试！" : data.getMsg());
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                // Failures, whether from the network or routed from onSuccess, end as a short
                // toast on the activity captured at click time.
                ToastUtil.showShort(activity, msg);
            }
        });
    }
}
