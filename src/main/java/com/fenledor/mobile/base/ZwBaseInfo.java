/*
 * Holds process-wide static settings shared by any code that reads them: the SDK version, an
 * application Context, a signing key, game and partner identifiers, app ids, the current user,
 * screen orientation and a login restriction flag.
 */
package com.fenledor.mobile.base;

import android.content.Context;

import com.fenledor.mobile.net.entity.UserData;

/**
 * desp:项目的基础信息
 */
public class ZwBaseInfo {
    public static final String version = "3.0.0";
    public static Context gContext = null;
    public static String MD5Key="YOUR_MD5_KEY";
    public static String gGame_id = "";
    public static String gGame_pkg = "";
    public static String gWXAppId = "";
    public static String gQQAppId = "";
    public static String gPartner_id = null;
    public static String gAd_mark = null;
    public static String gIMSI = null;
    public static UserData gUser = null;
    public static int screenOrientation = 1;
    public static boolean restricted_login = false;
}
