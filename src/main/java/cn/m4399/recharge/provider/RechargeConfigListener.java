/*
 * Receives the outcome of a configuration load: a config object or an error code.
 */
package cn.m4399.recharge.provider;

import org.json.JSONObject;

public interface RechargeConfigListener {
    void onError(int errorCode, String message);

    void onConfigLoaded(JSONObject config);
}
