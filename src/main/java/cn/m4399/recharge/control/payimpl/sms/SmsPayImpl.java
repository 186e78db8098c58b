/*
 * Pays an order by SMS once the server-side order exists. onOrderCreated registers a receiver for
 * the "SENT_SMS_ACTION" broadcast, shows a loading dialog, posts message 3 to mHandler after 1000
 * ms and sends the order text to the phone number from the vendor order JSON. SentReceiver,
 * SendHandlerCallback and TimeoutTask each get this instance and share its handler, timer,
 * receiver, dialog and counters. onSendFailed tears the send down; it then either schedules the
 * timeout task or reports a PayResult.
 */
package cn.m4399.recharge.control.payimpl.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;

import cn.m4399.recharge.control.payimpl.flow.ServerPayment;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.FtnnLog;

import com.ralledor.redwolf.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsPayImpl extends ServerPayment {
    // Pending intent of sent SMS
    private PendingIntent pendingSendIntent;
    // Sending handler
    Handler mHandler;
    /**
     * Runs timeoutTask on its own background thread rather than on mHandler's thread.
     */
    private Timer timer;
    private BroadcastReceiver sentReceiver;
    LoadingDialog loadingDialog;

    int sendTicks = 0;
    boolean sending = false;
    /**
     * A single TimerTask instance; java.util.Timer accepts a given task only once, so scheduling
     * it a second time throws IllegalStateException.
     */
    private TimerTask timeoutTask = new TimeoutTask(this);

    SmsPayImpl(FragmentActivity activity, int payId) {
        super(activity, payId);
        mHandler = new Handler(new SendHandlerCallback(this));
        timer = new Timer();
    }

    /**
     * Needs loadingDialog to have been shown by onOrderCreated first, since it is dismissed
     * without a null check. Status 4 defers to the timeout task; status 5 reports the timeout
     * text; any other code reports the send-error text, e.g. 6 from a thrown send gives
     * "m4399_rec_sms_send_error".
     */
    void onSendFailed(int status) {
        unregisterSentReceiver();
        loadingDialog.dismiss();
        // Drops the pending delayed message 3 so the handler callback does not act on a send that
        // has already ended.
        mHandler.removeMessages(3);
        if (status == 4) {
            scheduleTimeout();
            return;
        }
        String desc = RStringStr(status == 5
                ? "m4399_rec_result_send_sms_timeout"
                : "m4399_rec_sms_send_error");
        notifyPayFinished(new PayResult(mId, status, desc, payOrder, null));
    }

    private void scheduleTimeout() {
        timer.schedule(timeoutTask, 100);
    }

    private void registerSentReceiver() {
        Intent intent = new Intent("SENT_SMS_ACTION");
        // The broadcast action matches the receiver's filter below, so the SMS sent-status
        // broadcast reaches SentReceiver. This must run before sendTextMessage, which reads
        // pendingSendIntent.
        pendingSendIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

        sentReceiver = new SentReceiver(this);
        IntentFilter smsIntentFilter = new IntentFilter("SENT_SMS_ACTION");
        activity.registerReceiver(sentReceiver, smsIntentFilter);
    }

    void unregisterSentReceiver() {
        if (sentReceiver != null) {
            activity.unregisterReceiver(sentReceiver);
        }
    }

    @Override
    protected void onOrderCreated(JSONObject vendorOrder) {
        registerSentReceiver();

        SmsManager manager = SmsManager.getDefault();

        // Wait for messages to be sent.
        loadingDialog = LoadingDialog.show(activity, RStringStr("m4399_rec_on_recharging"));
        try {
            // The delayed message is posted before sending, so it is already queued if the send
            // call returns or fails quickly.
            mHandler.sendEmptyMessageDelayed(3,
                    1000L);
            // optString yields an empty string for a missing key; the delivery intent is null, so
            // only the sent status is reported back.
            manager.sendTextMessage(vendorOrder.optString("phone_num"), null,
                    vendorOrder.optString("order_msg"), pendingSendIntent, null);
        } catch (Exception e) {
            onSendFailed(6);
            FtnnLog.wtf("SmsPayImpl", "An error occured when send sms, maybe system intercept it: "
                    + e.getMessage());
        }
    }
}
