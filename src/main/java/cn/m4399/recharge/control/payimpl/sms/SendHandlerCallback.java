package cn.m4399.recharge.control.payimpl.sms;

import android.os.Handler;
import android.os.Message;

/**
 * Message 3 ticks once a second while the sent report is awaited; sendTicks counts the ticks. With no
 * report after SEND_TIMEOUT ticks the sending fails with status 5 (timeout).
 */
class SendHandlerCallback implements Handler.Callback {
    static final int SEND_TIMEOUT = 30;
    final SmsPayImpl impl;

    SendHandlerCallback(SmsPayImpl impl) {
        this.impl = impl;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 3) {
            return false;
        }

        impl.sendTicks++;
        if (impl.sendTicks >= SEND_TIMEOUT) {
            impl.sendTicks = 0;
            impl.onSendFailed(5);
        } else {
            impl.mHandler.sendEmptyMessageDelayed(3, 1000L);
        }
        return true;
    }
}
