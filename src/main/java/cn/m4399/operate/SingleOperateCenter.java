package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.operate.control.channel.GameCenterChannel;
import cn.m4399.operate.control.collect.DataCollector;
import cn.m4399.operate.control.recharge.RechargeHelper;
import cn.m4399.operate.control.update.UpgradeController;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONObject;

public class SingleOperateCenter {
    DataCollector dataCollector;
    RechargeHelper rechargeController;
    // singleton instance.
    private static SingleOperateCenter instance;

    private SingleOperateCenter() {
    }

    /**
     * Returns the singleton instance
     *
     * @return the singleton
     */
    public static SingleOperateCenter getInstance() {
        synchronized (SingleOperateCenter.class) {
            if (instance == null) {
                instance = new SingleOperateCenter();
            }
        }

        return instance;
    }

    /**
     * Returns operate SDK version.
     *
     * @return version.
     */
    public static String getVersion() {
        return SdkEnvironment.VERSION;
    }

    /**
     * Destroy the operate center.
     */
    public void destroy() {
        try {
            UpgradeController.destroy();
            dataCollector.stopReceiver();
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Check and get the latest apk info.
     *
     * @param context  Context.
     * @param listener receives the check result.
     */
    public void doCheck(Context context, Callbacks.OnCheckFinishedListener listener) {
        if (SdkEnvironment.getInstance().getGameInfo().isMultiChannel()) {
            FtnnLog.i("Auto-update has been adapted, and manual update is forbid.");

            return;
        }
        UpgradeController.getInstance(context).checkUpdate(listener);
    }

    /**
     * Download the latest apk.
     *
     * @param listener results delivered to the listener.
     */
    public void doDownload(Context context, Callbacks.OnDownloadListener listener) {
        UpgradeController.getInstance(context).downloadUpdate(listener);
    }

    /**
     * Install the downloaded package.
     */
    public void doInstall(Context context) {
        UpgradeController.getInstance(context).installUpdate();
    }

    /**
     * Initialize the operate center.
     *
     * @param activity Inited Activity.
     * @param listener recharge callback.
     */
    public void init(final Activity activity, final SingleRechargeListener listener) {
        SdkEnvironment.getInstance().init(activity);
        GameCenterChannel gameCenterChannel = new GameCenterChannel(activity);
        dataCollector = new DataCollector(activity);
        rechargeController = new RechargeHelper(activity, listener);

        // Do init job after getting server's config.
        gameCenterChannel.connect(new Callbacks.OnResponseListener() {

            @Override
            public void onResponse(JSONObject j) {
                rechargeController.init(j);
                // do data collect job.
                dataCollector.startCollecting(j);
                // update after connected
                UpgradeController.getInstance(activity).autoCheck();
            }
        });
    }

    /**
     * Starts a recharge.
     *
     * @param context Context.
     */
    public void recharge(Context context, String amount, String subject) {
        rechargeController.recharge(context, amount, subject);
    }

    /**
     * Starts a recharge.
     *
     * @param context Context.
     */
    public void recharge(Context context, String amount, String subject, String extra) {
        rechargeController.recharge(context, amount, subject, extra);
    }

    /**
     * Enables or disables excess recharging.
     */
    public void setSupportExcess(boolean enabled) {
        rechargeController.setSupportExcess(enabled);
    }

    public static interface SingleRechargeListener {
        void onRechargeFinished(boolean success, String message);

        boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder order);
    }
}
