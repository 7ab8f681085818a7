/*
 * Starts the AppLog analytics SDK from manifest meta-data and bridges ZwSDK result codes to AppLog
 * game events and LogAPI logs. initSDK reads APPID, APPName and Channel into fields, builds an
 * InitConfig from them and calls AppLog.init. It then registers a ZwSDK listener that handles
 * registration (44), role data (42) and code 10. Code 10 is handed to ZWA along with the stored
 * app fields. The fields are also written into every JSON payload by encodeLogResult, so getParams
 * must run first, which initSDK guarantees.
 */
package com.fenledor.mobile.toutiao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKListenerAdapter;
import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.utils.ZwUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoSDK {

    private String TAG = "toutiaosdk";
    private static ToutiaoSDK instance;
    private String APPID;
    private String APPName;
    private String Channel;

    public static ToutiaoSDK getInstance(){
        if (instance == null ){
            instance = new ToutiaoSDK();
        }
        return instance;
    }

    public void initSDK(Context context){
        getParams(context);
        init(context);
    }

    private void getParams(Context context){
        // The app id is read through ZwSDKTools.getMetaData, while the name and channel come
        // through ZwUtils.getStringFromMetaData.
        APPID = ZwSDKTools.getMetaData(context, "TOUTIAO_APP_ID");
        APPName = ZwUtils.getStringFromMetaData(context, "TOUTIAO_APP_NAME");
        Channel = ZwUtils.getStringFromMetaData(context, "TOUTIAO_CHANNEL");

        Log.d("fenledor", "APPID: " + APPID);
        Log.d("fenledor", "APPName: " + APPName);
        Log.d("fenledor", "Channel: " + Channel);
    }

    private void init(final Context context){
        // Built from fields that getParams has just filled in; calling init before getParams would
        // pass nulls.
        final InitConfig config = new InitConfig(APPID, Channel);
        config.setUriConfig(0);
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                Log.d(TAG, s, throwable);
            }
        });
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(false);
        config.setLogEnable(false);
        config.setEnablePlay(true);
        config.setAutoTrackEnabled(true);

        // Set on AppLog before init, so it is in place when AppLog starts.
        AppLog.setEncryptAndCompress(true);
        // The same context is passed cast to Activity, so initSDK throws ClassCastException unless
        // it receives an Activity.
        AppLog.init(context, config, (Activity) context);
        Log.d("fenledor", "toutiao sdk init");

        // This is added beside the SDK listeners set before, which keep hearing every result. Only
        // result codes 44, 42 and 10 are acted on here, and all others are ignored.
        ZwSDK.getInstance().setSDKListener(new ZwSDKListenerAdapter(){
            @Override
            public void onResult(int resultCode, String message) {
                switch (resultCode) {
                    case 44:
                        // 注册成功
                        Log.d("fenledor", "register success");
                        // The result message is passed as the uid argument. It is only logged by
                        // setRegister, because the LogAPI user fields come from the login token
                        // instead.
                        setRegister("register", message, true);
                        Log.d("fenledor", "toutiao register report success");
                        break;
                    case 42:
                        // 角色数据上报
                        Log.d("fenledor", "extra data");
                        // Role data is read from ZwControlCenter rather than from the result
                        // message.
                        setUpdateLevel(ZwControlCenter.getInstance().getUserExtraData());
                        Log.d("fenledor", "toutiao extra data report success");
                        break;
                    case 10:
                        // 广告回传
                        ZWA.getInstance().reportReturnBuriedPoint(context, APPID, APPName, Channel);
                        break;
                    default:break;
                }
            }
        });

    }

    /**
     * The AppLog register event is always sent with true, while is_success only reaches the LogAPI
     * JSON. That JSON carries order "0" and price 0 under the event ttsdklog_register.
     */
    private void setRegister(String method, String uid, boolean is_success) {
        Log.d("fenledor", "setRegister");
        Log.d("fenledor", "method: " + method);
        Log.d("fenledor", "uid: " + uid);
        GameReportHelper.onEventRegister(method, true);
        LogAPI.log(ZwSDK.getInstance().getContext(), uid, encodeLogResult(is_success, method, "0", 0), method, new ZwHttpCallback<BaseResponse>() {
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
     * Null data does nothing. createrole sends the role id, re-read from ZwControlCenter, and
     * levelup sends the role level parsed as an int. Any other type is ignored. A null data type
     * throws NullPointerException, and a non-numeric level throws NumberFormatException.
     */
    private void setUpdateLevel(ZwUserExtraData data) {
        Log.d("fenledor", "setUpdateLevel");
        if (data == null){
            return;
        }
        if(data.getDataType().equals("createrole")){
            Log.d("fenledor", "create_gamerole");
            GameReportHelper.onEventCreateGameRole(ZwControlCenter.getInstance().getUserExtraData().getRoleID());
        } else if(data.getDataType().equals("levelup")){
            Log.d("fenledor", "level_gamerole");
            GameReportHelper.onEventUpdateLevel(Integer.parseInt(data.getRoleLevel()));
        }
    }

    /**
     * Serializes the stored app fields with the outcome. For example, a register success gives
     * {"appid":…,"appName":…,"channel":…,"isSuccess":true,"type":"register","order":"0","price":0}.
     * A JSONException only prints a trace, and the keys already added are still returned.
     */
    private String encodeLogResult(boolean is_success, String type, String order, int price) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("appid", APPID);
            ext.put("appName", APPName);
            ext.put("channel", Channel);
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
