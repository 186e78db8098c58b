/*
 * Runs a heartbeat and a state reporter at fixed rates, each on its own single-thread scheduler.
 * Their intervals come from the config JSON. A screen broadcast receiver writes screen events into
 * the reporter's state, and the reporter's next run turns that state into a post. startCollecting
 * must come before stopReceiver, because stopReceiver shuts down the executors that
 * startCollecting creates.
 */
package cn.m4399.operate.control.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DataCollector {

    private Context mContext;
    private GameStateBroadcastReceiver receiver;
    /**
     * Package-visible so the nested receiver can set states on it.
     */
    StateReporter stateReporter;

    private Heartbeat heartbeat;
    private ScheduledExecutorService executor, heartbeatExecutor;

    public DataCollector(Context context) {
        mContext = context;
        stateReporter = new StateReporter(mContext);
        heartbeat = new Heartbeat();
    }

    // 注册广播接收者，用于监听解锁屏
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        receiver = new GameStateBroadcastReceiver(this);
        // Registered on the application context, and stopReceiver unregisters from that same
        // context.
        mContext.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * Also ends both schedules. A repeat call does nothing: receiver is nulled, and an exception
     * from unregistering is only logged.
     */
    public void stopReceiver() {
        if (null != receiver) {
            executor.shutdown();
            heartbeatExecutor.shutdown();
            try {
                mContext.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                FtnnLog.v("This broadcast receiver had already unregisted!");
            }
            receiver = null;
        }
    }

    /**
     * 开始收集监听数据
     */
    public void startCollecting(JSONObject result) {
        int hbInterval = StringUtils.str2Int(result.optString("heartbeat"), 20); // 心跳默认间隔默认20秒
        int scInterval = StringUtils.str2Int(result.optString("interval_time"), 5); // 状态上报间隔默认5秒
        FtnnLog.v("hbInterval : " + hbInterval + ", scInterval: " + scInterval);
        // Two separate single-thread pools, so a slow HTTP post in one task does not hold up the
        // other task's schedule.
        executor = Executors.newScheduledThreadPool(1);
        heartbeatExecutor = Executors.newScheduledThreadPool(1);
        heartbeatExecutor.scheduleAtFixedRate(this.heartbeat, 0, hbInterval, TimeUnit.SECONDS);
        // With an initial delay of 0 and scInterval 5, the reporter runs at 0, 5, 10 seconds and
        // so on. A run that takes longer delays the next one rather than overlapping it.
        executor.scheduleAtFixedRate(this.stateReporter, 0, scInterval, TimeUnit.SECONDS);
        // Registered last, so a non-null receiver in stopReceiver means both executors already
        // exist.
        registerScreenReceiver();
    }

    public static class GameStateBroadcastReceiver extends BroadcastReceiver {

        final DataCollector dataCollector;

        public GameStateBroadcastReceiver(DataCollector dataCollector) {
            this.dataCollector = dataCollector;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These two actions map to the states StateReporter.run checks for; any other action
            // leaves the state unchanged.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                this.dataCollector.stateReporter.setState("SCREEN_OFF");
                FtnnLog.v("Screen off...");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                this.dataCollector.stateReporter.setState("SCREEN_UNLOCK");
                FtnnLog.v("Unlock keyguard...");
            }
        }
    }

}
