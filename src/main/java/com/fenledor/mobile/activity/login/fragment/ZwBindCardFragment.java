/*
 * Collects a real name and an ID card number, binds them on the server to the user in
 * ZwBaseInfo.gUser, and on success updates the shared login state and hands the user back through
 * ZwLoginControl before closing the activity. onCreateView wires four controls: back to the login
 * chooser, close, customer service, and bind. The bind listener checks the input and only then
 * calls bindCard, which shows a loading dialog that both response callbacks dismiss. The isSave
 * flag comes from outside through setSave and is passed on when the user is handed back. gUser
 * must be set before the view is created, because the layout reads its force_bind value.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.ZwCommonWebActivity;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.log.AppLogUtil;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.entity.CardBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.ui.LoginCardEditText;
import com.fenledor.mobile.ui.LoginCardNameEditText;
import com.fenledor.mobile.utils.HandlerThreadUtils;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 绑定身份证 <br>
 */
public class ZwBindCardFragment extends Fragment {

    private ZwLoginChooseFragment loginChooseFragment;
    private LoginCardEditText cardEditText;
    private LoginCardNameEditText cardNameEditText;
    private int chooseLoginIndex;
    /**
     * Set from outside through setSave and read only when the bound user is handed back through
     * callbackCp.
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
        // The root is made clickable so taps on empty parts of the form are consumed here.
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_bind_card"), container, false);
        view.setClickable(true);
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        ImageView ivClose = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_close"));
        ImageView ivService = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_service"));
        cardNameEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_bind_card_name"));
        cardEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_bind_card"));
        Button btBindCard = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_result_bind_card"));
        // 判断关闭按钮是否显示
        if (ZwBaseInfo.gUser.getForce_bind() == 3 || ZwBaseInfo.gUser.getForce_bind() == 1) {
            // A force_bind of 1 or 3 hides the close button and aligns the service icon to the
            // parent's right edge, taking the place close would have had.
            ivClose.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivService.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            ivService.setLayoutParams(layoutParams);
        } else {
            // Any other force_bind value shows close and puts the service icon to its left with a
            // 40 pixel right margin.
            ivClose.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivService.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, ZwUtils.addRInfo("id", "fenledor_iv_close"));
            layoutParams.setMargins(0, 0, 40, 0);
            ivService.setLayoutParams(layoutParams);
        }
        ivService.setVisibility(View.VISIBLE);
        ivService.setOnClickListener(goService);
        ivBack.setOnClickListener(goToLogin);
        ivClose.setOnClickListener(closeListener);
        btBindCard.setOnClickListener(bindCardListener);
        tvTitle.setText("绑定身份证");
        return view;
    }

    /**
     * Closes the host activity without binding; this button is hidden when force_bind is 1 or 3.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick() && getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    private View.OnClickListener bindCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: empty name, empty number, then the format check in
            // ZwUtils.isIdNO. The first failure shows its message and nothing is sent. Both values
            // are trimmed, so input of only spaces counts as empty.
            if (ZwUtils.isFastClick() && getActivity() != null) {
                String name = cardNameEditText.getText().toString().trim();
                String number = cardEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort(getActivity(), "姓名或者身份证号码不能为空");
                } else if (TextUtils.isEmpty(number)) {
                    ToastUtil.showShort(getActivity(), "身份证号码不能为空");
                } else if (!ZwUtils.isIdNO(getActivity(), number)) {
                    ToastUtil.showShort(getActivity(), "请输入正确的身份证号");
                } else {
                    bindCard(name, number);
                }
            }
        }
    };

    private void bindCard(final String name, final String number) {
        // The dialog is shown before the request and dismissed first in both onSuccess and
        // onFailed, whatever the response holds.
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.bindingCard(ZwBaseInfo.gUser.getUser_id(), name, number, new ZwHttpCallback<CardBean>() {

            @Override
            public void onSuccess(CardBean data) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (null != data) {
                    // Code 200 clears restricted_login on the main thread, removes pending
                    // callbacks on the HandlerThreadUtils thread, stores the returned age on
                    // gUser, then decides whether the check thread runs again.
                    if (data.getCode() == 200) {
                        ZwSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ZwBaseInfo.restricted_login = false;
                            }
                        });
                        // 清空队列线程
                        HandlerThreadUtils.getInstance().removeCallbacks();
                        ZwBaseInfo.gUser.setAge(data.getData().getAge());
                        ToastUtil.showShort(getActivity(), "绑定身份证成功");

                        // The check thread restarts with gUser's check_ts only for someone under
                        // 18 with either limit on. For example, age 16 with night_open_sign_out 1
                        // copies the new messages to gUser and restarts it; age 20, or age 16 with
                        // both flags 0, leaves its callbacks cleared by the removal above.
                        if ((data.getData().getCount_open() == 1 || data.getData().getNight_open_sign_out() == 1) && data.getData().getAge() < 18) {
                            ZwBaseInfo.gUser.setMsg(data.getData().getMsg());
                            ZwBaseInfo.gUser.setSign_out_msg(data.getData().getSign_out_msg());
                            HandlerThreadUtils.getInstance().startThread(ZwSDK.getInstance().getContext(), ZwBaseInfo.gUser.getCheck_ts());
                        }
                        // The user is handed back, with isSave, only while the fragment is still
                        // attached; if it is detached, the state changes above have still been
                        // made but callbackCp is not called here.
                        if (null != getActivity()) {
                            ZwLoginControl.getInstance().callbackCp(ZwSDK.getInstance().getContext(), ZwBaseInfo.gUser, isSave());
                            getActivity().finish();
                        }
                    } else {
                        // Another code shows the server's message and leaves the form open for
                        // another try; a null body shows a fixed retry message instead.
                        ToastUtil.showShort(getActivity(), data.getMessage());
                    }
                } else {
                    ToastUtil.showShort(getActivity(), "服务器返回信息为空，请重试！");
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(getActivity(), msg);
            }
        });

    }

    /**
     * Goes back to the login chooser, passing isAuto true in its arguments; the chooser is created
     * and added on the first tap, and later taps show the same instance with the false flag.
     */
    private View.OnClickListener goToLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                if (loginChooseFragment == null) {
                    loginChooseFragment = new ZwLoginChooseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAuto", true);
                    loginChooseFragment.setArguments(bundle);
                    ((ZwSelectLoginActivity) getActivity()).addFragment(loginChooseFragment);
                    ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(loginChooseFragment, true);
                } else {
                    ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(loginChooseFragment, false);
                }
            }
        }
    };

    /**
     * Reports the tap as a button event, logging only the outcome, and opens the web activity on
     * the qq_server address from the SDK init data without waiting for the report.
     */
    private View.OnClickListener goService = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                AppLogUtil.buttonBuriedPoint(getActivity(), "goService", new ZwHttpCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        if (data != null) {
                            Log.e("fenledor", "goService上报成功！");
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.e("fenledor", "goService上报失败: " + msg);
                    }
                });

                String url = ZwSDK.getInstance().getInitData().getData().getQq_server();
                Intent intent = new Intent(getActivity(), ZwCommonWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title_text", "客服界面");
                getActivity().startActivity(intent);
            }
        }
    };
}
