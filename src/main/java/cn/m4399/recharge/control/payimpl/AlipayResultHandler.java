/*
 * Callback on AlipayPayment's mHandler that turns the SDK result message into a PayResult and ends
 * the payment one of three ways, depending on the code.
 */
package cn.m4399.recharge.control.payimpl;

import android.os.Handler;
import android.os.Message;

import cn.m4399.recharge.model.PayResult;

/**
 * Handles the pay result message posted by the Alipay SDK task.
 *
 * 处理支付宝 SDK 返回的支付结果消息
 *
 */
class AlipayResultHandler implements Handler.Callback {
    final AlipayPayment owner;

    AlipayResultHandler(AlipayPayment alipayPayment) {
        owner = alipayPayment;
    }

    private void handlePayMessage(String message) {
        PayResult payResult = owner.parsePayResult(message);
        int errorCode = payResult.getCode();
        // 6001, the code that messages maps to the cancel text, deletes the saved order record and
        // reports the fixed USER_CANCELED result instead of the parsed one.
        if (errorCode == 6001) {
            owner.deleteOrderRecord();
            owner.finishPay(PayResult.USER_CANCELED, false, false);
        } else if (errorCode == 9000) {
            owner.finishPay(payResult, true, false);
        } else {
            owner.finishPay(payResult, false, true);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                handlePayMessage((String) msg.obj);
                break;
        }
        // Returning false lets the Handler run its own handleMessage after this callback; messages
        // whose what is not 1 are ignored here.
        return false;
    }
}
