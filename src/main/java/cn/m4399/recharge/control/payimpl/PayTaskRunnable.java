/*
 * Runs the Alipay PayTask on whatever thread executes it, then posts the raw result string as
 * message 1 to the owner's mHandler, where AlipayResultHandler parses it.
 */
package cn.m4399.recharge.control.payimpl;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class PayTaskRunnable implements Runnable {
    final AlipayPayment owner;
    private String orderInfo;

    PayTaskRunnable(AlipayPayment alipayPayment, String str) {
        owner = alipayPayment;
        orderInfo = str;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(owner.activity); // 构造 PayTask 对象
        String result = alipay.pay(orderInfo, true);  // 调用支付接口，获取支付结果
        // what = 1 is the only code AlipayResultHandler acts on; the message is handled on
        // mHandler's Looper thread.
        Message msg = owner.mHandler.obtainMessage(1);
        msg.obj = result;
        msg.sendToTarget();
    }
}
