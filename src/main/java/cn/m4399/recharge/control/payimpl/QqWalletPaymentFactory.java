/*
 * Creates a QqWalletPayment for the given activity and payment id, so callers can select it
 * through PaymentFactory.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.control.payimpl.flow.PaymentFactory;

public class QqWalletPaymentFactory implements PaymentFactory {

    @Override
    public BasePayment create(FragmentActivity activity, int id) {
        return new QqWalletPayment(activity, id);
    }
}
