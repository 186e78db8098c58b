/*
 * Once the game center service binds, this wraps its binder, registers the udid callback and asks
 * the service to start. Any exception there is posted as MSG_FAILURE, so the channel falls back to
 * an empty udid. A disconnect is ignored; the timeout covers a service that never replies.
 */
package cn.m4399.operate.control.channel;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.m4399.recharge.utils.common.FtnnLog;

import com.ralledor.redwolf.TaskBinderStub;
import com.ralledor.redwolf.UdIdCallback;

class UdidServiceConnection implements ServiceConnection {

    final GameCenterChannel channel;
    UdIdCallback udidCallback;

    UdidServiceConnection(GameCenterChannel channel) {
        this.channel = channel;
        // Built once per connection, so the same object is registered here and unregistered in
        // UdidCallback.
        udidCallback = new UdidCallback(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stored on the channel so UdidCallback can unregister through it.
        channel.gameCenterService = TaskBinderStub.asInterface(service);
        try {
            channel.gameCenterService.registerCallback(udidCallback);
            channel.gameCenterService.start();
        } catch (Exception e) {
            e.printStackTrace();
            FtnnLog.i("Game center has no such service...");
            channel.mHandler.obtainMessage(GameCenterChannel.MSG_FAILURE).sendToTarget();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
