/*
 * Continues a recharge that was waiting for online config. On success it configures the helper and
 * pays with the caller's context. If config is unavailable, it reports failure with the message
 * for code 66.
 */
package cn.m4399.operate.control.recharge;

import android.content.Context;

import cn.m4399.operate.config.OnlineConfigLoader;

import org.json.JSONObject;

class InitCallback implements OnlineConfigLoader.OnlineConfigCallback {

    final RechargeHelper helper;
    final Context context;

    InitCallback(RechargeHelper helper, Context context) {
        this.helper = helper;
        this.context = context;
    }

    @Override
    public void onConfigLoaded(JSONObject result) {
        // init must come first: it gives the recharge center its pay config and sets configured,
        // so later recharges skip the config load.
        helper.init(result);
        helper.payNow(context);
    }

    @Override
    public void onConfigUnavailable() {
        helper.listener.onRechargeFinished(false,
                helper.getErrorMessage(66));
    }
}
