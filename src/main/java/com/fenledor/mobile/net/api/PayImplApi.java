/*
 * Places orders by building one parameter set from ZwPayParams and the current login token. That
 * set is posted encrypted to pay/order or to pay/authorder. Both endpoints receive exactly the
 * same fields from getPayInfo.
 */
package com.fenledor.mobile.net.api;

import android.app.Activity;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.net.utils.ZwHttpUtil;

import java.util.SortedMap;

/**
 * 下单接口
 */
public class PayImplApi {

    public static <T> void getOrder(Activity activity, ZwPayParams payParams, ZwHttpCallback<T> callback) {
        ZwHttpUtil.getInstance().postEncrypted("pay/order", getPayInfo(activity, payParams), callback);
    }

    public static <T> void getAuthOrder(Activity activity, ZwPayParams payParams, ZwHttpCallback<T> callback) {
        ZwHttpUtil.getInstance().postEncrypted("pay/authorder", getPayInfo(activity, payParams), callback);
    }

    /**
     * Starts from the base parameters and then adds the order fields. Price and role level are
     * converted with String.valueOf, and the other getters' values are stored as returned.
     */
    private static SortedMap<String, String> getPayInfo(Activity activity, ZwPayParams payParams) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(activity);
        // user_id and username are added only when ZwSDK holds a token, so an order placed before
        // login carries no user fields.
        if (ZwSDK.getInstance().getZWToken() != null) {
            params.put("user_id", String.valueOf(ZwSDK.getInstance().getZWToken().getUserID()));
            params.put("username", ZwSDK.getInstance().getZWToken().getUsername());
        }
        params.put("price", String.valueOf(payParams.getPrice()));
        params.put("product_id", payParams.getProductId());
        params.put("product_name", payParams.getProductName());
        params.put("product_desc", payParams.getProductDesc());
        params.put("role_id", payParams.getRoleId());
        params.put("role_name", payParams.getRoleName());
        params.put("role_level", String.valueOf(payParams.getRoleLevel()));
        params.put("server_id", payParams.getServerId());
        params.put("server_name", payParams.getServerName());
        params.put("cp_order_id", payParams.getOrderID());
        params.put("extension", payParams.getExtension());
        return params;
    }
}
