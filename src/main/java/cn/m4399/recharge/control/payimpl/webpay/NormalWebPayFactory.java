/*
 * Creates the standard web payment for an activity and card id; outside this package the factory
 * is needed, since the NormalWebPayImpl constructor is package-private.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.control.payimpl.flow.PaymentFactory;

public class NormalWebPayFactory implements PaymentFactory {

    @Override
    public BasePayment create(FragmentActivity act, int cardId) {
        return new NormalWebPayImpl(act, cardId);
    }
}
