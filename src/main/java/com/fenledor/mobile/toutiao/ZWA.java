/*
 * Handles the code 10 path from ToutiaoSDK. It posts a return_buried_point log with empty data,
 * then reports the current order's purchase to AppLog and LogAPI once per order id. Duplicate
 * reports are suppressed by comparing ZwControlCenter's current order id with the last id saved
 * under the shared preference isUploadOrderId. The order, pay params and ZwBaseInfo.gUser must
 * already be populated, since they are dereferenced without null checks.
 */
package com.fenledor.mobile.toutiao;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.game.GameReportHelper;
import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.utils.ZwUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWA {

    private static ZWA instance;
    private String TAG = "CCC";

    public static ZWA getInstance(){
        if(instance == null ){
            instance = new ZWA();
        }
        return instance;
    }

    // 广告回传
    public void reportReturnBuriedPoint(Context context, String APPID, String APPName, String Channel) {
        // 广告记录上报
        LogAPI.log(ZwSDK.getInstance().getContext(), ZwBaseInfo.gUser.getUser_id(), "", "return_buried_point", new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                Log.d("TAG", "code: " + data.getCode());
            }

            @Override
            public void onFailed(String msg) {

            }
        });

        // 同一订单只上报一次
        String isUploadOrderId = ZwUtils.getStringKeyForValue(context, "isUploadOrderId");
        // Only the last reported id is kept. With A stored and current order B, B is reported and
        // saved, and a repeat for B is skipped. Coming back to A later would report A again.
        if(!ZwControlCenter.getInstance().getOrder().getOrderid().equals(isUploadOrderId)){
            reportPaySuccess(APPID, APPName, Channel);
            ZwUtils.setSharePreferences(context, "isUploadOrderId", ZwControlCenter.getInstance().getOrder().getOrderid());
        } else {
            Log.e(TAG, "渠道重复上报");
        }

    }

    // 按指定价格上报支付
    private void reportPaymentWithPrice(Context context, String APPID, String APPName, String Channel, int price) {
        String isUploadOrderId = ZwUtils.getStringKeyForValue(context, "isUploadOrderId");
        // Same one-report-per-order rule as above, but the caller supplies the price instead of
        // the pay params.
        if(!ZwControlCenter.getInstance().getOrder().getOrderid().equals(isUploadOrderId)){
            reportPurchase(APPID, APPName, Channel, ZwControlCenter.getInstance().getPayParams(), price, true);
            ZwUtils.setSharePreferences(context, "isUploadOrderId", ZwControlCenter.getInstance().getOrder().getOrderid());
        } else {
            Log.e(TAG, "渠道重复上报");
        }
    }


    /**
     * Reports whatever pay params ZwControlCenter currently holds, always as a success.
     */
    private void reportPaySuccess(String APPID, String APPName, String Channel) {

        Log.d("fenledor", "pay success");

            reportPurchase(APPID, APPName, Channel, ZwControlCenter.getInstance().getPayParams(), true);

        Log.d("fenledor", "toutiao pay report success");

    }
    /**
     * When getPrice is fractional, the (int) cast drops the fraction, so 6.5 is reported as 6.
     * Both AppLog and the log payload use the truncated value.
     */
    private void reportPurchase(String APPID, String APPName, String Channel, ZwPayParams zwPayParams, boolean is_success) {
        Log.d("fenledor", "purchase: " + is_success);
        Log.d("fenledor", "price: " + (int)zwPayParams.getPrice());
        // Sent as quantity 1 in currency ¥, with the remaining descriptive fields null.
        GameReportHelper.onEventPurchase(null,
                null, null, 1,
                null, "¥",
                is_success, (int)zwPayParams.getPrice());
        // The log event becomes ttsdklog_pay, with the order id taken from the same pay params.
        LogAPI.log(ZwSDK.getInstance().getContext(), ZwBaseInfo.gUser.getUser_id(),  encodeLogResult(is_success, APPID, APPName, Channel, "pay", zwPayParams.getOrderID(), (int)zwPayParams.getPrice()), "pay", new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                Log.d("TAG", "code: " + data.getCode());
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Overload where the explicit price replaces getPrice in both reports; the order id still
     * comes from zwPayParams.
     */
    private void reportPurchase(String APPID, String APPName, String Channel, ZwPayParams zwPayParams, int price, boolean is_success) {
        Log.d("fenledor", "purchase: " + is_success);
        Log.d("fenledor", "price: " + price);
        GameReportHelper.onEventPurchase(null,
                null, null, 1,
                null, "¥",
                is_success, price);
        LogAPI.log(ZwSDK.getInstance().getContext(), ZwBaseInfo.gUser.getUser_id(),  encodeLogResult(is_success, APPID, APPName, Channel, "pay", zwPayParams.getOrderID(), price), "pay", new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                Log.d("TAG", "code: " + data.getCode());
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Same JSON layout as ToutiaoSDK's encoder, but the app fields arrive as arguments because ZWA
     * keeps none of its own.
     */
    private String encodeLogResult(boolean is_success, String appId, String appName, String channel, String type, String order, int price) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("appid", appId);
            ext.put("appName", appName);
            ext.put("channel", channel);
            ext.put("isSuccess", is_success);
            ext.put("type", type);
            ext.put("order", order);
            ext.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext.toString();
    }
}
