/*
 * Collects a phone number and an SMS code to bind a phone to the logged-in user. Get-code asks the
 * host ZwSelectLoginActivity for a bindphone code, and bind sends gUser's ID with the phone and
 * code. Any other clicked view, the close icon, finishes the host. On success, gUser is marked as
 * phone-bound and passed with isSave to ZwLoginControl.isBinding along with ZwSDK's Activity, and
 * then the host closes.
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

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.CommonBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 绑定手机 <br>
 */
public class ZwBindPhoneFragment extends Fragment {

    private EditText etPhone;
    private EditText etCode;
    /**
     * Set by the host before the fragment is added and passed on after a successful bind. It is a
     * plain field, not an argument, so a fragment restored by the FragmentManager starts with
     * false.
     */
    private boolean isSave;

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_bind_phone"), container, false);
        // A clickable root consumes taps on its empty areas, so they do not reach views underneath
        // it in the shared container.
        view.setClickable(true);
        etPhone = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_bind_phone"));
        etCode = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_bind_code"));
        View ivClose = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_close"));
        // 强制绑定时不显示关闭按钮
        if (ZwBaseInfo.gUser != null && (ZwBaseInfo.gUser.getForce_bind() == 1 || ZwBaseInfo.gUser.getForce_bind() == 2)) {
            // Hidden for force_bind 1 or 2; with any other value or no gUser, the close icon stays
            // and finishes the host.
            ivClose.setVisibility(View.GONE);
        }
        ivClose.setOnClickListener(clickListener);
        view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_bind_get_code")).setOnClickListener(clickListener);
        view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_bind_phone")).setOnClickListener(clickListener);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Also requires the fragment to be attached, since getActivity returns null after
            // detach.
            if (ZwUtils.isFastClick() && getActivity() != null) {
                // The phone field is read and trimmed for every button, close included.
                String phone = etPhone.getText().toString().trim();
                // The cast assumes the host is ZwSelectLoginActivity; any other host would throw
                // ClassCastException.
                if (v.getId() == ZwUtils.addRInfo("id", "fenledor_bt_bind_get_code")) {
                    ((ZwSelectLoginActivity) getActivity()).getCode(phone, "bindphone");
                } else if (v.getId() == ZwUtils.addRInfo("id", "fenledor_bt_bind_phone")) {
                    bindPhone(getActivity(), phone, etCode.getText().toString().trim());
                } else {
                    // Close finishes the whole host Activity, not just this fragment, and reports
                    // nothing to listeners.
                    getActivity().finish();
                }
            }
        }
    };

    private void bindPhone(final Activity activity, String phone, String code) {
        // Both values must be non-empty after trimming; otherwise a toast appears and no request
        // is sent.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            ToastUtil.showShort(activity, "手机号或验证码不能为空");
            return;
        }
        ZwLoadingDialog.showDialogForLoading(activity);
        // gUser must be non-null here, since its user ID names the account to bind.
        LoginImplAPI.bindingPhone(ZwBaseInfo.gUser.getUser_id(), phone, code, new ZwHttpCallback<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (data != null && data.getCode() == 200) {
                    // Set first so that isBinding receives a gUser already marked as phone-bound.
                    ZwBaseInfo.gUser.setIs_bind_phone(1);
                    // 仍需实名时转到绑定身份证，否则进入游戏
                    ZwLoginControl.getInstance().isBinding(ZwSDK.getInstance().getContext(), ZwBaseInfo.gUser, isSave());
                    // The host closes after isBinding has been called, whichever branch that call
                    // takes.
                    activity.finish();
                } else {
                    // A null body or a non-200 code goes through onFailed, which cancels the
                    // dialog and shows a toast; unlike a failed login, no listener result is sent.
                    onFailed(data == null ? "服务器返回信息为空，请重试！" : data.getMsg());
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(activity, msg);
            }
        });
    }
}
