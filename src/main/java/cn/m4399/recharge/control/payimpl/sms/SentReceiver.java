package cn.m4399.recharge.control.payimpl.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SENT_SMS_ACTION. A sent message goes on to the SMS timer page, which polls the order;
 * any other result code (SmsManager.RESULT_ERROR_*) goes to onSendFailed.
 */
class SentReceiver extends BroadcastReceiver {
    final SmsPayImpl impl;

    SentReceiver(SmsPayImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        impl.sendTicks = 0;
        int code = getResultCode();
        if (code == Activity.RESULT_OK) {
            impl.unregisterSentReceiver();
            impl.loadingDialog.dismiss();
            impl.mHandler.removeMessages(3);
            impl.showSmsTimer();
        } else {
            impl.onSendFailed(code);
        }
    }
}
