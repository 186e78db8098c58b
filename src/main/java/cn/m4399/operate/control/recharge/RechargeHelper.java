/*
 * Runs recharges. Each recharge call stores amount, subject and extra, and rejects amounts outside
 * 1 to 50000. It then either pays at once or first loads online config, whose callback applies the
 * settings and pays. Results go to the listener, a no-op one when none was given. doPay reads the
 * stored fields, so a second call made before config loads replaces the first call's values.
 */
package cn.m4399.operate.control.recharge;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.config.OnlineConfigLoader;
import cn.m4399.operate.config.ResultMessages;
import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RechargeHelper {

    /**
     * Stays false until init gets a non-null config; while it is false, every recharge starts a
     * fresh config load.
     */
    private boolean configured;
    /**
     * Read from the global config at construction. setSupportExcess changes it for later payNow
     * and init calls.
     */
    private boolean excessSupported = OperateCenterConfig.getConfig().isSupporExcess();
    SingleOperateCenter.SingleRechargeListener listener = new EmptyRechargeListener(this);
    private String amount;
    private String subject;
    private String extra;
    private RechargeCenter rechargeCenter;

    public RechargeHelper(Activity activity,
                          SingleOperateCenter.SingleRechargeListener listener) {
        if (null != listener) {
            this.listener = listener;
        }
        this.rechargeCenter = new RechargeCenter(activity, new PayFinishedListener(this));
    }

    String getErrorMessage(int code) {
        // Falls back to the generic unknown-error string when the code has no message.
        return ResultMessages.messages.get(code,
                FtnnRes.RStringStr("m4399_ope_pay_failed_unknown_error"));
    }

    private void loadConfig(Context context) {
        OnlineConfigLoader loader = new OnlineConfigLoader(context.getApplicationContext());
        // InitCallback keeps the caller's context, not the application context, and pays with it.
        loader.load(false, new InitCallback(this, context));
    }

    final void payNow(Context context) {
        // Applied on every payment, so a setSupportExcess call takes effect on the next recharge.
        rechargeCenter.setSupportExcess(excessSupported);
        doPay(context);
    }

    /**
     * Uses the fields stored by the last recharge call. The three-argument call sends no extra.
     */
    private void doPay(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("uid", getUid(context));
        map.put("subject", subject);
        map.put("je", amount);
        map.put("extra", extra);
        map.put("jelock", "1");

        map.put("device_info", SdkEnvironment.getInstance().buildParamsWithUid());

        FtnnLog.v("RechargeHelper, pay params: " + map);
        this.rechargeCenter.pay(context, map);
    }

    private String getUid(Context context) {
        SdkEnvironment.getInstance().getServerInfo().load(context);
        String uid = SdkEnvironment.getInstance().getServerInfo().getUid();
        // A uid that fails checkDigitalString is sent as an empty string.
        return StringUtils.checkDigitalString(uid) ? uid : "";
    }

    private boolean checkAmount(String amount) {
        // Example: "6" passes and "50001" fails. Anything str2Int turns into 0 or less also fails,
        // and the failure goes to the listener.
        int price = StringUtils.str2Int(amount, 0);
        // JE: (0,50000]
        if (price > 0 && price <= 50000) {
            return true;
        }

        this.listener.onRechargeFinished(false,
                FtnnRes.RStringStr("m4399_ope_pay_failed_je_error"));
        return false;
    }

    public void init(JSONObject result) {
        // A null result leaves configured false, so the next recharge loads config again.
        if (null != result) {
            String afterSalesUrl = result.optString("rec_fail_url");
            String moneyRate = result.optString("money_rate");
            // Defaults to -1 when the key is absent.
            int primarySms = result.optInt("primary_sms", -1);

            OperateCenterConfig config = OperateCenterConfig.getConfig();
            new RechargeSettings.Builder()
                    .setDebugEnabled(config.isDebugEnabled())
                    .setGameName(result.optString("name"))
                    .setGameUnion(result.optString("key"))
                    .setGameKey(config.getGameKey())
                    .setOrientation(config.getOrientation())
                    .setSupportExcess(excessSupported)
                    .setGameCurrency(result.optString("money_name"),
                            StringUtils.str2Int(moneyRate, 100))
                    .setIsConsoleGame(true)
                    .setPrimarySms(primarySms)
                    .setAfterSalesUrl(afterSalesUrl)
                    .setPorderLifeTime(result.optInt("pay_order_lifetime", 0))
                    .setIabDownloadUrl(result.optString("iab_download_url"))
                    .setIabMinVersion(result.optInt("iab_available_version", 0))
                    .create();

            this.rechargeCenter.init(result.optJSONObject("pay_config"));
            this.configured = true;
        }
    }

    public void recharge(Context context, String amount, String subject) {
        this.amount = amount;
        this.subject = subject;
        // Cleared so an extra from an earlier four-argument call is not sent with this payment.
        this.extra = null;

        if (!checkAmount(amount)) {
            return;
        }

        if (configured) {
            payNow(context);
        } else {
            loadConfig(context);
        }
    }

    /**
     * Same flow as the three-argument call, except the given extra is stored and sent.
     */
    public void recharge(Context context, String amount, String subject, String extra) {
        this.amount = amount;
        this.subject = subject;
        this.extra = extra;

        if (!checkAmount(amount)) {
            return;
        }

        if (configured) {
            payNow(context);
        } else {
            loadConfig(context);
        }
    }

    public void setSupportExcess(boolean support) {
        this.excessSupported = support;
    }
}
