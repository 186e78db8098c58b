/*
 * Passes loaded config to the listener given to GameCenterChannel.connect. When config cannot be
 * loaded, it only logs, so that listener is never called.
 */
package cn.m4399.operate.control.channel;

import cn.m4399.operate.config.OnlineConfigLoader;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONObject;

class PreInitCallback implements OnlineConfigLoader.OnlineConfigCallback {

    final GameCenterChannel channel;

    PreInitCallback(GameCenterChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onConfigLoaded(JSONObject result) {
        channel.callback.onResponse(result);
    }

    @Override
    public void onConfigUnavailable() {
        FtnnLog.i("Failed to pre-init sdk config...");
    }

}
