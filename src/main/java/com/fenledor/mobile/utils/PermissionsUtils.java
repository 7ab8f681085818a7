/*
 * Wraps Android runtime permission checks and reports outcomes through IPermissionsResult.
 * requestPermission stores the callback and listener. It passes at once below API 23 or when
 * everything is already granted, and otherwise asks the system. The Activity must forward its
 * onRequestPermissionsResult here. For code 100, any denial shows a custom dialog and retries with
 * code 300. Codes 300 and 400 end in passPermissons either way, and a denial is recorded in shared
 * preferences. The singleton keeps only the latest callback, so each requestPermission call
 * replaces the one that a pending result will reach.
 */
package com.fenledor.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.fenledor.mobile.dialog.ZwNoAgreeServicePrivacyDialog;
import com.fenledor.mobile.platform.ZwInitListener;
import com.fenledor.mobile.platform.ZwPlatform;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {

    private IPermissionsResult mPermissionsResult;
    private static PermissionsUtils permissionsUtils;
    AlertDialog mPermissionDialog;
    public static boolean showSystemSetting = true;//是否支持显示系统设置权限设置窗口跳转
    /**
     * onRequestPermissionsResult treats this code as the first request. The requestPermission
     * parameter of the same name shadows it, so the system request uses whatever code the caller
     * passes.
     */
    private final int mRequestCode = 100;//权限请求码
    private ZwInitListener zwInitListener;


    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * Returns true at the first missing permission; an empty array returns false.
     */
    public boolean lacksPermissions(Context mContexts, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(mContexts, permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    private static boolean lacksPermission(Context mContexts, String permission) {
        Log.d("fenledor", "permission: " + permission);
        return ContextCompat.checkSelfPermission(mContexts, permission) ==
                PackageManager.PERMISSION_DENIED;
    }


    /**
     * 申请权限
     *
     * @param permissions       要申请的权限
     * @param permissionsResult 权限申请成功回调
     */
    public void requestPermission(Activity context, final String[] permissions, IPermissionsResult permissionsResult, int mRequestCode, ZwInitListener zwInitListener) {
        this.zwInitListener = zwInitListener;
        mPermissionsResult = permissionsResult;
        // Below Android 6.0, permissions are granted at install time, so the callback fires
        // synchronously and nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//API level 低于 23(Android 6.0) 时无需动态申请
            permissionsResult.passPermissons();
            return;
        }
        List<String> mPermissionList = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // The full input array is requested, not only mPermissionList, so already-granted
            // permissions also appear in grantResults.
            ActivityCompat.requestPermissions(context, permissions, mRequestCode);
        } else {
            //所有权限都以通过
            permissionsResult.passPermissons();
        }
    }

    /**
     * 请求权限后回调的方法
     *
     * @param requestCode:是我们自己定义的权限请求码
     * @param permissions：是我们请求的权限名称数组
     * @param grantResults：是我们在弹出页面后是否允许权限的标识数组，数组的长度对应的是权限名称数组的长度，数组的数据0表示允许权限，-1表示我们点击了禁止权限
     */

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        boolean hasPermissionDismiss = false;//是否有损失权限
        if (mRequestCode == requestCode) {
            // A single DENIED entry is enough to set the flag. An empty grantResults, which the
            // system gives when the request is interrupted, leaves it false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果拒绝，会弹出自定义弹窗，请求单独权限
            if (hasPermissionDismiss) {
                // The retry is sent with request code 300, so its answer lands in the 300 branch.
                // Because requestPermission replaces mPermissionsResult with this inner callback,
                // the caller's original callback is not invoked on this path.
                ZwNoAgreeServicePrivacyDialog.showDialog(context, false, new ZwNoAgreeServicePrivacyDialog.AgreeCallBackListener() {
                    @Override
                    public void agree() {
                        requestPermission(context, permissions, new IPermissionsResult() {
                            @Override
                            public void passPermissons() {
                                ZwUtils.setSharePreferences(context, "isAgreeServiceAndPrivacy", true);
                                Log.d("fenledor", "fenledor sdk passPermissons success");
                            }


                            @Override
                            public void forbitPermissons() {
                                ZwUtils.setSharePreferences(context, "isAgreeServiceAndPrivacy", true);
                                ZwPlatform.getInstance().login(context);
                            }
                        }, 300, zwInitListener);
                    }


                }, zwInitListener);

            } else if (mPermissionsResult != null) {
                // 游戏自己以100申请的权限全部允许时，SDK没有等待中的回调
                mPermissionsResult.passPermissons();
            }
        } else if (300 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {
                // Both branches call passPermissons, so the flow continues either way. A denial
                // only adds the stored agreement flag and the userIsFiledPermissions flag.
                ZwUtils.setSharePreferences(context, "isAgreeServiceAndPrivacy", true);
                ZwUtils.setSharePreferences(context, "userIsFiledPermissions", true);
                mPermissionsResult.passPermissons();
            } else {
                mPermissionsResult.passPermissons();
            }
        } else if (400 == requestCode) {
            // Code 400 is handled exactly like 300.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {
                ZwUtils.setSharePreferences(context, "isAgreeServiceAndPrivacy", true);
                ZwUtils.setSharePreferences(context, "userIsFiledPermissions", true);
                mPermissionsResult.passPermissons();
            } else {
                mPermissionsResult.passPermissons();
            }
        }
    }

    /**
     * 显示系统权限设置
     * activity 申请权限的 activity
     */
    public void showSystemPermissionsSettingDialog(final Activity activity) {
        final String mPackName = activity.getPackageName();
        // The dialog is built once and reused while the field is set. cancelPermissionDialog nulls
        // it, so the next call builds a new one bound to the activity passed then.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(activity)
                    .setMessage("点击【允许】前往设置，手动授予权限。\n\n若不开启，游戏将无法正常运行。")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // A package: URI opens this app's own details page in system settings.
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            activity.finish();
                            // forbitPermissons goes to whichever callback was stored by the most
                            // recent requestPermission call.
                            mPermissionsResult.forbitPermissons();
                        }
                    }).create();
        }
        mPermissionDialog.show();
        // Making the dialog non-cancelable blocks the back key and outside touches, so the user
        // must pick one of the two buttons.
        mPermissionDialog.setCancelable(false);
    }

    /**
     * 取消权限弹框
     */
    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }

    /**
     * passPermissons is called on the grant paths and after the 300/400 results; forbitPermissons
     * is called from the settings dialog's refuse button.
     */
    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
