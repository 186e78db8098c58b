package cn.m4399.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.control.recharge.PayFinishedListener;
import cn.m4399.recharge.control.inquiry.InqManager;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.model.order.OrderState;
import cn.m4399.recharge.provider.AppEnv;
import cn.m4399.recharge.provider.PayIconList;
import cn.m4399.recharge.provider.PayPrefs;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.provider.RechargeConfig;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Entry of the recharge SDK: sets up the environment, loads the pay config and opens the
 * recharge page.
 */
public class RechargeCenter {

    private static PayFinishedListener payFinishedListener;

    private Activity activity;
    private InqManager inqManager;

    public RechargeCenter(Activity activity, PayFinishedListener listener) {
        this.activity = activity;
        payFinishedListener = listener;

        AppEnv.getInstance().init(activity);
    }

    public static PayFinishedListener getPayFinishedListener() {
        return payFinishedListener;
    }

    public void setSupportExcess(boolean supportExcess) {
        RechargeSettings.getSettings().setSupportExcess(supportExcess);
    }

    /**
     * Loads the pay config of every channel. Needs RechargeSettings created, which the order
     * store behind the inquiry reads; the inquiry is started on the first call.
     *
     * @param payConfig the channels' pay config, keyed by channel id; may be null.
     */
    public void init(JSONObject payConfig) {
        FtnnLog.v("RechargeCenter init: " + payConfig);
        RechargeConfig.getInstance().setConfig(payConfig);
        new PayTypeManager().loadAll(payConfig);
        new PayIconList().parseIcons(payConfig);

        if (inqManager == null) {
            inqManager = new InqManager(activity, new InqManager.Callback() {
                @Override
                public boolean verify(OrderState state, RechargeOrder order) {
                    return payFinishedListener.notifyDeliverGoods(state.isSuccess(), order);
                }
            }, new Handler(Looper.getMainLooper()));
            inqManager.start();
        }
    }

    /**
     * Fills the current order from map (uid, je, subject, extra) and opens the recharge page.
     */
    public void pay(Context context, HashMap<String, String> map) {
        OrderManager.getInstance().fromMap(map);
        PayPrefs.setPayFinished(false);

        Intent intent = new Intent(context, RechargeActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
