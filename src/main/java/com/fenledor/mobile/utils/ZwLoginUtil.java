/*
 * Persists the multi-account login history as a JSON array of name, password and time objects
 * through FileUtils. getLoginInfo parses the file into LoginInfo objects sorted newest first.
 * saveLoginInfo drops an existing entry with the same name from the given list, and setLoginInfo
 * then appends a fresh entry stamped with the current time and rewrites the entire file. The
 * caller's list is changed in place, so it matches what was saved.
 */
package com.fenledor.mobile.utils;

import android.content.Context;

import com.fenledor.mobile.entity.LoginInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地登陆用户数据存储类
 */
public class ZwLoginUtil {
    public static void saveLoginInfo(Context mContext, String userName, String password, List<LoginInfo> mLoginInfoList) {
        // Both branches end in setLoginInfo; the size check only skips the name search when the
        // list is empty.
        if (mLoginInfoList.size() != 0) {
            //先判断是否有同名用户在多用户登陆列表中
            for (int i = 0; i < mLoginInfoList.size(); i++) {
                // userName must not be null, because equals is called on it. Only the first match
                // is removed, and any later duplicates remain.
                if (userName.equals(mLoginInfoList.get(i).getUsername())) {
                    //删除同名的登陆用户
                    mLoginInfoList.remove(mLoginInfoList.get(i));
                    break;
                }
            }
            setLoginInfo(mContext, userName, password, mLoginInfoList);
        } else {

            setLoginInfo(mContext, userName, password, mLoginInfoList);
        }

    }

    /**
     * 从私有存储的账号文件读取所有登陆成功的用户，按时间降序排列
     */
    public static List<LoginInfo> getLoginInfo(Context context) {
        List<LoginInfo> mLoginInfoList = new ArrayList<LoginInfo>();
        JSONArray mJsonArray;
        JSONObject mJsonObject;
        LoginInfo mLoginInfo;

        String jsonStr = FileUtils.readAccounts();
        // null signals that there is no account file, which callers treat differently from an
        // empty list.
        if (jsonStr == null) {
            return null;
        }

        try {
            mJsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < mJsonArray.length(); i++) {
                mLoginInfo = new LoginInfo();

                mJsonObject = (JSONObject) mJsonArray.get(i);
                // A missing key throws JSONException, which ends the loop.
                String name = mJsonObject.getString("name");
                String password = mJsonObject.getString("password");
                long timeValue = mJsonObject.getLong("time");

                mLoginInfo.setUsername(name);
                mLoginInfo.setPassword(password);
                mLoginInfo.setTime(timeValue);

                mLoginInfoList.add(mLoginInfo);
            }
            sortLoginInfo(mLoginInfoList);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure, the entries read before the bad one are still sorted and
            // returned. For example, if the third of five entries fails, two are returned.
            sortLoginInfo(mLoginInfoList);

        }
        return mLoginInfoList;
    }

    /**
     * @param userName 用户名
     * @param password 密码
     */
    private static void setLoginInfo(Context mContext, String userName, String password, List<LoginInfo> mLoginInfoList) {
        LoginInfo mLoginInfo = new LoginInfo();
        mLoginInfo.setUsername(userName);
        mLoginInfo.setPassword(password);
        // The time is stored as epoch milliseconds, which the sort compares.
        mLoginInfo.setTime(new Date().getTime());
        // The new entry is appended at the end, so the file is not kept in time order; readers
        // rely on sortLoginInfo.
        mLoginInfoList.add(mLoginInfo);

        //保存时新建JSONArray数组
        JSONArray mJsonArray = new JSONArray();
        JSONObject mJsonObject;

        //组装数据，写入私有存储的账号文件
        for (int j = 0; j < mLoginInfoList.size(); j++) {
            mJsonObject = new JSONObject();

            //相对应的对应的put的key值一定要与接收的时候的key值一致，否则接收到的为null
            try {
                mJsonObject.put("name", mLoginInfoList.get(j).getUsername());
                mJsonObject.put("password", mLoginInfoList.get(j).getPassword());
                mJsonObject.put("time", mLoginInfoList.get(j).getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //每次添加完之后，添加到mJsonArray数组中
            mJsonArray.put(mJsonObject);
        }


        // The whole file is overwritten with the full list each time.
        FileUtils.writeAccounts(mJsonArray.toString());
    }


    //登陆信息摁时间排序
    private static void sortLoginInfo(List<LoginInfo> mLoginInfoList) {
        Collections.sort(mLoginInfoList, new Comparator<LoginInfo>() {
            @Override
            public int compare(LoginInfo left, LoginInfo right) {
                // 按照登录时间进行降序排列
                long leftTime = left.getTime();
                long rightTime = right.getTime();

                // Explicit comparisons avoid overflowing a long difference cast to int. For
                // example, times 2000 and 1000 return -1, putting the newer 2000 first.
                if (leftTime > rightTime) {
                    return -1;
                }

                if (leftTime < rightTime) {
                    return 1;
                }
                return 0;

            }
        });
    }
}
