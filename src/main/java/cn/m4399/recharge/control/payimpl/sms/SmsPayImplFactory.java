/*
 * Builds SmsPayImpl payments for PaymentFactory, passing the activity and pay id straight to the
 * constructor.
 */
package cn.m4399.recharge.control.payimpl.sms;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.control.payimpl.flow.PaymentFactory;

public class SmsPayImplFactory implements PaymentFactory {

    @Override
    public BasePayment create(FragmentActivity activity, int payId) {
        return new SmsPayImpl(activity, payId);
    }
}
