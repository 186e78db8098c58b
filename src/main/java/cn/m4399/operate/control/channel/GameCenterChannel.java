/*
 * Gets a device udid before loading online config. If a udid is already known, config loads at
 * once. Otherwise a game center service is bound, and its outcome is posted to mHandler as a
 * message: a udid, a failure, or a 1.5-second timeout. MessageCallback handles that message by
 * storing a udid or an empty one and then loading config. The loaded config goes to the listener
 * passed to connect.
 */
package cn.m4399.operate.control.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.m4399.operate.config.OnlineConfigLoader;
import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.recharge.utils.common.FtnnLog;

import com.ralledor.redwolf.TaskBinder;

public class GameCenterChannel {

    static final int MSG_SUCCESS = 0;
    static final int MSG_FAILURE = 1;
    static final int MSG_TIMEOUT = 2;
    private OnlineConfigLoader configLoader;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this object, so that
     * thread needs one. All three outcomes are handled there, one at a time.
     */
    Handler mHandler = new Handler(new MessageCallback(this));

    TaskBinder gameCenterService;
    UdidServiceConnection serviceConnection;
    /**
     * Set when the connection is unbound, so a timeout message arriving after success or failure
     * is skipped.
     */
    boolean unbound;
    Callbacks.OnResponseListener callback;
    Context context;

    public GameCenterChannel(Context context) {
        this.configLoader = new OnlineConfigLoader(context);
        this.context = context.getApplicationContext();
    }

    final void preloadConfig() {
        configLoader.load(true, new PreInitCallback(this));
    }

    public void connect(Callbacks.OnResponseListener callback) {
        // Stored before either branch because PreInitCallback reads it when config arrives.
        this.callback = callback;
        if (null != SdkEnvironment.getInstance().getDeviceInfo().getUdid()) {
            preloadConfig();
        } else {
            serviceConnection = new UdidServiceConnection(this);
            unbound = false;
            Intent intent = new Intent("com.m4399.gamecenter.aidl.channel.service");
            intent.setPackage("com.m4399.gamecenter");
            if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                // The timeout message is not removed when a reply comes first. It is later skipped
                // because unbound is already true by then.
                mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 1500);
            } else {
                mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
                FtnnLog.d("Unable to start game center channel service...");
            }
        }
    }

}
