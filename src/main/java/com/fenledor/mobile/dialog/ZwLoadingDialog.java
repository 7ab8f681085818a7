/*
 * Shows full-screen loading dialogs built from a layout looked up by name through
 * ZwUtils.addRInfo, with a message and a spinning image. The three static show methods share one
 * static dialog and one static rotation, and each call overwrites both, so the static cancel
 * methods only reach the dialog shown last. The YYB variant also remembers the activity, so its
 * cancel method finishes that activity too. The instance methods keep their own dialog per object,
 * with no animation, and do not touch the static state.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledor.mobile.utils.ZwUtils;

public class ZwLoadingDialog {
    /**
     * The single static dialog. A new show call replaces this reference without closing the dialog
     * it held.
     */
    private static Dialog mLoadingDialog;
    /**
     * Set only by showYYBDialogForLoading and read by cancelYYBDialogForLoading. It is never reset
     * to null here.
     */
    private static Activity activity;
    /**
     * Per-instance dialog, separate from the static one, so several objects can each hold their
     * own.
     */
    private Dialog mCustomLoadingDialog;
    /**
     * Rotation shared by the static show methods. The cancel methods stop it and clear it.
     */
    private static RotateAnimation rotateAnimation;

    /**
     * isBack decides whether the back key may cancel the dialog. A touch outside never cancels it.
     */
    public static Dialog showDialogForLoading(Activity context, String str, boolean isBack) {
        View v = LayoutInflater.from(context).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_loading"), null);
        TextView tvMsg = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_loadview_msg"));
        tvMsg.setText(str);
        ImageView iv_loading = v.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_loading"));
        // Pivots at 0.5 of the view's own width and height, so the image turns about its centre.
        // It makes one full 0 to 360 turn every 1000 ms, repeated without end at constant speed.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);//重复的模式为重新开始
        rotateAnimation.setInterpolator(new LinearInterpolator());//匀速旋转
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        iv_loading.setAnimation(rotateAnimation);
        iv_loading.startAnimation(rotateAnimation);
        // The dialog style is resolved by name, in the same way as the layout and view ids.
        mLoadingDialog = new Dialog(context, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        mLoadingDialog.setCancelable(isBack);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // MATCH_PARENT in both directions lets the inflated view fill the dialog window.
        mLoadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();
        return mLoadingDialog;
    }

    /**
     * Same steps as the three-argument version, but with fixed text and the back key always
     * allowed to cancel.
     */
    public static Dialog showDialogForLoading(Activity context) {
        View v = LayoutInflater.from(context).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_loading"), null);
        TextView tvMsg = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_loadview_msg"));
        tvMsg.setText("加载中...");
        ImageView iv_loading = v.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_loading"));
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);//重复的模式为重新开始
        rotateAnimation.setInterpolator(new LinearInterpolator());//匀速旋转
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        iv_loading.setAnimation(rotateAnimation);
        iv_loading.startAnimation(rotateAnimation);
        mLoadingDialog = new Dialog(context, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();
        return mLoadingDialog;
    }

   /**
    * Same as the no-argument version, but it first stores the activity that
    * cancelYYBDialogForLoading will finish.
    */
   public static Dialog showYYBDialogForLoading(Activity context) {
       ZwLoadingDialog.activity = context;
        View v = LayoutInflater.from(context).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_loading"), null);
        TextView tvMsg = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_loadview_msg"));
        tvMsg.setText("加载中...");
        ImageView iv_loading = v.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_loading"));
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);//重复的模式为重新开始
        rotateAnimation.setInterpolator(new LinearInterpolator());//匀速旋转
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        iv_loading.setAnimation(rotateAnimation);
        iv_loading.startAnimation(rotateAnimation);
        mLoadingDialog = new Dialog(context, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();
        return mLoadingDialog;
    }


    /**
     * The null check makes repeated calls harmless. The animation is stopped before the dialog is
     * cancelled, and both are cleared so the next show starts fresh. The stored activity is left
     * alone.
     */
    public static void cancelDialogForLoading() {
        if (mLoadingDialog != null) {
            if (rotateAnimation!=null){
                rotateAnimation.cancel();
                rotateAnimation = null;
            }
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    /**
     * Does nothing while no YYB dialog has ever been shown, even if a dialog from
     * showDialogForLoading is open. Once an activity is stored, it is finished on every call,
     * whether or not a dialog is still open.
     */
    public static void cancelYYBDialogForLoading() {
        if (activity!=null){
            if (mLoadingDialog != null) {
                if (rotateAnimation!=null){
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }
                mLoadingDialog.cancel();
                mLoadingDialog = null;
            }
            activity.finish();
        }

    }
    /**
     * Uses the same default text as the static no-argument version.
     */
    public Dialog showCustomDialogForLoading(Activity context) {
        initCustomDiaLoading(context,"加载中...");
        return mCustomLoadingDialog;
    }


    public Dialog showCustomDialogForLoading(Activity context,String text) {
        initCustomDiaLoading(context,text);
        return mCustomLoadingDialog;
    }

    /**
     * Unlike the static variants, no rotation is started, so the image stays still. Each call
     * replaces mCustomLoadingDialog without closing the previous one.
     */
    private void initCustomDiaLoading(Activity context,String text) {
        View v = LayoutInflater.from(context).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_loading"), null);
        TextView tvMsg = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_loadview_msg"));
        tvMsg.setText(text);
        mCustomLoadingDialog = new Dialog(context, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        mCustomLoadingDialog.setCancelable(true);
        mCustomLoadingDialog.setCanceledOnTouchOutside(false);
        // An application window on the given activity, which needs no overlay permission.
        mCustomLoadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        mCustomLoadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        mCustomLoadingDialog.show();
    }

    /**
     * Cancels the dialog but keeps the reference.
     */
    public void cancelCustomDialogForLoading() {
        if (mCustomLoadingDialog != null) {
            mCustomLoadingDialog.cancel();
        }
    }
}
