/*
 * Lists locally saved accounts as rows. Tapping a name logs in with that entry's stored
 * credentials through the host activity, and a row's delete button removes the entry and redraws
 * the list. The list is reloaded from ZwLoginUtil.getLoginInfo on creation and each time the
 * fragment becomes visible. A deletion instead redraws from the in-memory list passed to
 * ZwGetAccountUtil.deleteLoginInfo, without rereading storage.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.entity.LoginInfo;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwLoginUtil;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换账号：本地保存的账号列表 <br>
 */
public class ZwSwitchAccountFragment extends Fragment {

    private LinearLayout llAccounts;
    /**
     * Backs the rows. Each row captures its index into this list, so any change to it must be
     * followed by buildRows.
     */
    private List<LoginInfo> mLoginInfoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_switch_account"), container, false);
        view.setClickable(true);
        llAccounts = view.findViewById(ZwUtils.addRInfo("id", "fenledor_ll_accounts"));
        view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ZwUtils.isFastClick() && getActivity() != null) {
                    ((ZwSelectLoginActivity) getActivity()).backTo(ZwLoginChooseFragment.class, ZwAutoLoginFragment.class);
                }
            }
        });
        showAccounts(inflater);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The llAccounts check skips a refresh before the view exists. A new inflater is taken
        // from the activity because the one from onCreateView is not kept.
        if (!hidden && getActivity() != null && llAccounts != null) {
            showAccounts(LayoutInflater.from(getActivity()));
        }
    }

    /** 读取本地账号（最新在前）并重建账号行 */
    private void showAccounts(LayoutInflater inflater) {
        mLoginInfoList = ZwLoginUtil.getLoginInfo(getActivity());
        // A null result becomes an empty list, so buildRows simply draws no rows.
        if (mLoginInfoList == null) {
            mLoginInfoList = new ArrayList<>();
        }
        buildRows(inflater);
    }

    private void buildRows(final LayoutInflater inflater) {
        // Clearing first means each call draws exactly the current list instead of appending
        // duplicate rows.
        llAccounts.removeAllViews();
        for (int i = 0; i < mLoginInfoList.size(); i++) {
            // Each row keeps its index from this build, and every delete triggers a full rebuild.
            // For example, deleting index 0 of three entries leaves two, which are redrawn at
            // indexes 0 and 1.
            final int position = i;
            final LoginInfo info = mLoginInfoList.get(i);
            // Passing llAccounts with attach set to false gives the row LinearLayout params;
            // addView below does the attaching.
            View item = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_item_account"), llAccounts, false);
            TextView tvAccount = item.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_item_account"));
            tvAccount.setText(info.getUsername());
            tvAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ZwUtils.isFastClick() && getActivity() != null) {
                        ((ZwSelectLoginActivity) getActivity()).login(info.getUsername(), info.getPassword());
                    }
                }
            });
            item.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_item_delete")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ZwUtils.isFastClick() && getActivity() != null) {
                        // The rebuild reads mLoginInfoList, so the row disappears only if
                        // deleteLoginInfo changes that list.
                        ZwGetAccountUtil.deleteLoginInfo(getActivity(), mLoginInfoList, position);
                        buildRows(inflater);
                    }
                }
            });
            llAccounts.addView(item);
        }
    }
}
