/*
 * Handles the three channel outcomes on the channel's handler thread. A success stores the
 * returned udid and a failure or timeout stores an empty one. Each handled case then unbinds the
 * service and starts config loading.
 */
package cn.m4399.operate.control.channel;

import android.os.Handler;
import android.os.Message;

import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

class MessageCallback implements Handler.Callback {

    final GameCenterChannel channel;

    MessageCallback(GameCenterChannel channel) {
        this.channel = channel;
    }

    private void unbindChannel() {
        // Set before unbindService, so a later timeout message sees it and returns early even if
        // unbinding throws.
        channel.unbound = true;
        try {
            channel.context.unbindService(channel.serviceConnection);
        } catch (Exception e) {
            FtnnLog.v("Service may be unbound already!");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == GameCenterChannel.MSG_SUCCESS) {
            String udid = (String) msg.obj;
            if (!StringUtils.isEmpty(udid)) {
                // 以 "1000" 开头的返回值不处理
                if (!udid.startsWith("1000")) {
                    SdkEnvironment.getInstance().getDeviceInfo().setUdid(udid);
                }
                // On success, unbind the channel immediately and ignore the exceptions.
            } else {
                SdkEnvironment.getInstance().getDeviceInfo().setUdid("");
            }
        } else if (msg.what == GameCenterChannel.MSG_FAILURE || msg.what == GameCenterChannel.MSG_TIMEOUT) {
            if (msg.what == GameCenterChannel.MSG_TIMEOUT) {
                FtnnLog.v("Read udid timeout...?: "
                        + SdkEnvironment.getInstance().getDeviceInfo().getUdid());
                // Success or failure already unbound the service and loaded config, so a late
                // timeout stops here and keeps the udid it set.
                if (channel.unbound) {
                    return false;
                }
            }
            // On failure or timeout, set the udid as empty string.
            SdkEnvironment.getInstance().getDeviceInfo().setUdid("");
        } else {
            // Unknown message codes are ignored without unbinding.
            return false;
        }

        unbindChannel();
        channel.preloadConfig();

        return false;
    }
}
