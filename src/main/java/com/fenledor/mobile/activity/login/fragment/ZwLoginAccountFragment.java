/*
 * Shows the account-and-password login screen and passes the trimmed inputs to the hosting
 * ZwSelectLoginActivity, which performs the login. The layout and view ids are looked up at
 * runtime through ZwUtils.addRInfo by type and name. onCreateView binds both edit fields before it
 * attaches the listeners, so no click can arrive while they are unset. The back button returns to
 * ZwLoginChooseFragment through the same activity.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 账号密码登录 <br>
 */
public class ZwLoginAccountFragment extends Fragment {

    private EditText etAccount;
    private EditText etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_account_login"), container, false);
        // A clickable root consumes touches here, so they don't reach views underneath this
        // fragment.
        view.setClickable(true);
        etAccount = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_account"));
        etPassword = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_password"));
        view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_login")).setOnClickListener(loginListener);
        view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back")).setOnClickListener(backListener);
        return view;
    }

    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The handler acts only when ZwUtils.isFastClick() returns true and the fragment is
            // still attached. The cast requires the host to be a ZwSelectLoginActivity.
            if (ZwUtils.isFastClick() && getActivity() != null) {
                String name = etAccount.getText().toString().trim();
                String pwd = etPassword.getText().toString().trim();
                // Both inputs are trimmed first, so an entry of only spaces counts as empty and
                // shows this toast instead of calling login.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                    ToastUtil.showShort(getActivity(), "账号或密码不能为空");
                } else {
                    ((ZwSelectLoginActivity) getActivity()).login(name, pwd);
                }
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick() && getActivity() != null) {
                ((ZwSelectLoginActivity) getActivity()).backTo(ZwLoginChooseFragment.class);
            }
        }
    };
}
