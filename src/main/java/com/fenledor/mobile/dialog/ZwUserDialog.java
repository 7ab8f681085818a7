/*
 * Shows the user center dialog for the current account, with password change, account deletion and
 * close. The username is read once from ZwBaseInfo.gUser when the dialog opens, or is an empty
 * string when there is no user. That value is both displayed and sent with the modify request. A
 * successful change saves the new password through ZwGetAccountUtil, and deletion is handed to
 * ZwConnectSDK before the dialog closes. The last dialog is held statically so cancelDialog can
 * close it.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.CommonBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 用户中心：当前账号、修改密码、删除账号
 */
public class ZwUserDialog {
    private static Dialog mDialog;

    public static Dialog showDialog(final Activity activity) {
        // Sets the lookEmail preference to true every time the dialog opens, before any view is
        // built.
        ZwUtils.setSharePreferences(activity, "lookEmail", true);
        // Read once, so later changes to gUser don't affect an open dialog.
        final String username = ZwBaseInfo.gUser != null ? ZwBaseInfo.gUser.getUsername() : "";

        View v = LayoutInflater.from(activity).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_user"), null);
        TextView tvAccount = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_user_account"));
        final EditText etOld = v.findViewById(ZwUtils.addRInfo("id", "fenledor_et_old_password"));
        final EditText etNew = v.findViewById(ZwUtils.addRInfo("id", "fenledor_et_new_password"));
        final EditText etConfirm = v.findViewById(ZwUtils.addRInfo("id", "fenledor_et_confirm_password"));
        Button btModify = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_modify_password"));
        Button btDelete = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_delete_account"));
        Button btClose = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_user_close"));

        tvAccount.setText(username);

        btModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPwd = etOld.getText().toString().trim();
                final String newPwd = etNew.getText().toString().trim();
                String confirmPwd = etConfirm.getText().toString().trim();
                // All three fields must be non-empty after trimming. New and confirm are not
                // compared here; both are sent in the request.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.showShort(activity, "请输入完整的密码信息");
                    return;
                }
                LoginImplAPI.modifyPassword(username, oldPwd, newPwd, confirmPwd, new ZwHttpCallback<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean data) {
                        // Only code 200 saves newPwd locally under the captured username. Either
                        // way the server's message is shown.
                        if (data.getCode() == 200) {
                            ToastUtil.showShort(activity, data.getMsg());
                            ZwGetAccountUtil.saveLoginInfo(activity, username, newPwd);
                        } else {
                            ToastUtil.showShort(activity, data.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        // Network or request failures are logged and shown with a fixed prefix.
                        Log.e("fenledor", "modifyPassword failed: " + msg);
                        ToastUtil.showShort(activity, "修改密码失败：" + msg);
                    }
                });
            }
        });

        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancelDialog runs as soon as deleteAccount returns.
                ZwConnectSDK.getInstance().deleteAccount(activity);
                cancelDialog();
            }
        });

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog();
            }
        });

        mDialog = new Dialog(activity, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        // The back key closes the dialog, but a tap outside it does not.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        mDialog.show();
        return mDialog;
    }

    public static void cancelDialog() {
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }
}
