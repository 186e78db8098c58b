package cn.m4399.recharge.control.payimpl.sms;

import java.util.TimerTask;

/**
 * Runs on the timer thread when the send outcome is left open (status 4): the SMS timer page, which
 * polls the order, is shown on the UI thread.
 */
class TimeoutTask extends TimerTask {
    final SmsPayImpl impl;

    TimeoutTask(SmsPayImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        impl.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                impl.showSmsTimer();
            }
        });
    }
}
