/*
 * Wraps the operate center singleton for one Activity. The constructor builds the config from the
 * game key and name, then initialises the center with a RechargeListener bound to this helper.
 * recharge, doCheck and destroy pass straight to the singleton along with the stored Activity. The
 * two package-private callbacks each append one line of text to reports.
 */
package com.ralledor.redwolf;

import android.app.Activity;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.recharge.RechargeOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Game-side glue: configures and starts the operate center, passes the game's calls on and
 * records the results it is handed.
 */
public class OperateHelper {
    /**
     * Grows by one line per callback, in call order, and is never cleared here.
     */
    public final List<String> reports = new ArrayList<String>();
    private final Activity activity;

    public OperateHelper(Activity activity, String gameKey, String gameName) {
        this.activity = activity;
        new OperateCenterConfig.Builder(activity).setGameKey(gameKey).setGameName(gameName).build();
        SingleOperateCenter.getInstance().init(activity, new RechargeListener(this));
    }

    public void recharge(String amount, String subject) {
        SingleOperateCenter.getInstance().recharge(activity, amount, subject);
    }

    public void doCheck(Callbacks.OnCheckFinishedListener listener) {
        SingleOperateCenter.getInstance().doCheck(activity, listener);
    }

    public void destroy() {
        SingleOperateCenter.getInstance().destroy();
    }

    void onRechargeFinished(boolean success, String message) {
        reports.add("recharge finished: " + success + ", " + message);
    }

    void notifyDeliverGoods(boolean success, RechargeOrder order) {
        reports.add("deliver goods: " + success + ", " + order);
    }
}
