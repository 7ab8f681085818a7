/*
 * Shows a reminder dialog with tappable links to the service agreement and the privacy policy, and
 * two buttons. showDialog stores the activity, both listeners and the exit flag in static fields,
 * which the static click listeners read later, so it must run before any button is tapped. Agree
 * calls the callback and closes the dialog. Do-not-use either finishes the activity or records a
 * preference and starts platform initialisation with the stored init listener.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledor.mobile.activity.ZwCommonWebActivity;
import com.fenledor.mobile.platform.ZwInitListener;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.utils.ZwUtils;

public class ZwNoAgreeServicePrivacyDialog {
    private static Dialog mDialog;
    private static Activity activity;
    private static AgreeCallBackListener agreeCallBackListener;
    private static ZwInitListener initListener;
    private static RotateAnimation rotateAnimation;
    private static boolean isGameExit;
    private Dialog mCustomLoadingDialog;


    /**
     * isExit chooses what the do-not-use button does. Each call overwrites the static fields left
     * by the previous call.
     */
    public static Dialog showDialog(Activity context, boolean isExit, AgreeCallBackListener callBackListener, ZwInitListener zwInitListener) {
        ZwNoAgreeServicePrivacyDialog.activity = context;
        ZwNoAgreeServicePrivacyDialog.agreeCallBackListener = callBackListener;
        ZwNoAgreeServicePrivacyDialog.initListener = zwInitListener;
        ZwNoAgreeServicePrivacyDialog.isGameExit = isExit;
        View v = LayoutInflater.from(context).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_not_privacy_service"), null);

        ImageView back = v.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        TextView tvChange = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_change"));
        Button btDoNotUse = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_do_not_use"));
        Button btAgree = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_agree"));

        // The back icon is hidden and the title comes from a string resource, so the dialog can
        // only be left through its buttons.
        back.setVisibility(View.GONE);
        tvTitle.setText(ZwUtils.addRInfo("string", "fenledor_system_reminder"));

        String str = context.getResources().getString(ZwUtils.addRInfo("string", "fenledor_read_carefully"));
        SpannableString spannableString = new SpannableString(str);
        // Both links sit at fixed character offsets, 6 to 12 and 13 to 19 with the end excluded,
        // six characters each. They must move if the resource text changes. A string shorter than
        // 19 characters makes setSpan throw IndexOutOfBoundsException.
        spannableString.setSpan(new ServiceClickable(context), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//《服务协议》点击
        spannableString.setSpan(new PrivacyClickable(context), 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//《隐私政策》点击


        tvChange.setText(spannableString);
        // LinkMovementMethod is needed for taps on the spans to reach ClickableSpan.onClick. The
        // transparent highlight hides the tint that would show on press.
        tvChange.setMovementMethod(LinkMovementMethod.getInstance());
        tvChange.setHighlightColor(Color.TRANSPARENT);
        btAgree.setOnClickListener(agreeListener);
        btDoNotUse.setOnClickListener(doNotUseListener);

        mDialog = new Dialog(context, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        // Neither the back key nor an outside touch closes the dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        mDialog.show();
        return mDialog;
    }

    /**
     * Clearing mDialog makes later calls do nothing until showDialog runs again.
     */
    public static void cancelDialog() {
        if (mDialog != null) {
            if (rotateAnimation != null) {
                rotateAnimation.cancel();
                rotateAnimation = null;
            }
            mDialog.cancel();
            mDialog = null;
        }
    }

    /**
     * Reads the static fields saved by the latest showDialog call.
     */
    private static View.OnClickListener doNotUseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isGameExit) {
                cancelDialog();
                activity.finish();
            } else {
                // Closes the dialog first, then stores true under "userIsFiledPermissions", then
                // starts initialisation with the saved init listener.
                cancelDialog();
                ZwUtils.setSharePreferences(activity, "userIsFiledPermissions", true);
                ZwPlatform.getInstance().init(activity, initListener);//初始化
            }
        }
    };

    /**
     * The callback may be null. The dialog is closed after the callback returns.
     */
    private static View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (agreeCallBackListener!=null){
                agreeCallBackListener.agree();
            }
            cancelDialog();
        }
    };

    /**
     * Opens ZwCommonWebActivity with the agreement URL and a title extra.
     */
    static class ServiceClickable extends ClickableSpan {
        private Activity activity;

        public ServiceClickable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, ZwCommonWebActivity.class);
            intent.putExtra("url", "https://cdn.gamesdk.example/privacy/agreement.html");
            intent.putExtra("title_text", "服务协议");
            activity.startActivity(intent);
        }

        /**
         * super is not called, so the default link styling is replaced and only the colour is
         * applied, with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FE912A"));
        }
    }

    /**
     * Same as ServiceClickable, but with the privacy URL and no title_text extra.
     */
    static class PrivacyClickable extends ClickableSpan {
        private Activity activity;

        public PrivacyClickable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, ZwCommonWebActivity.class);
            intent.putExtra("url", "https://cdn.gamesdk.example/privacy/index.html");
            activity.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FE912A"));
        }
    }

    /**
     * Called when the user taps the agree button, before the dialog closes.
     */
    public interface AgreeCallBackListener{
       void agree();

    }
}
