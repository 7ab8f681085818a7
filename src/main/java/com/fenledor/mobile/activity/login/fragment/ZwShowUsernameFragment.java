/*
 * Displays the username and password held in ZwBaseInfo.gUser and lets the user continue into the
 * game. The text is refreshed when the view is created and again each time the fragment is shown.
 * This matters because gUser may change while the fragment sits hidden. Entering the game starts
 * the float-view service with those same credentials and then finishes the host activity.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 快速游戏后展示生成的账号与密码 <br>
 */
public class ZwShowUsernameFragment extends Fragment {

    private TextView tvUsername;
    private TextView tvPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_show_username"), container, false);
        view.setClickable(true);
        tvUsername = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_show_username"));
        tvPassword = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_show_password"));
        view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_enter_game")).setOnClickListener(enterGameListener);
        showUser();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment doesn't call onCreateView again, so the text is refreshed
        // here.
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        // The tvUsername check covers a call that comes before onCreateView. tvPassword is
        // assigned at the same point, so it is set whenever tvUsername is.
        if (ZwBaseInfo.gUser != null && tvUsername != null) {
            tvUsername.setText(ZwBaseInfo.gUser.getUsername());
            tvPassword.setText(ZwBaseInfo.gUser.getPassword());
        }
    }

    private View.OnClickListener enterGameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If there is no user, the click does nothing instead of failing on gUser.
            if (ZwUtils.isFastClick() && getActivity() != null && ZwBaseInfo.gUser != null) {
                // 快速游戏生成新账号，按注册上报
                ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(),
                        ZwBaseInfo.gUser.getUsername(), ZwBaseInfo.gUser.getPassword(), false);
                getActivity().finish();
            }
        }
    };
}
