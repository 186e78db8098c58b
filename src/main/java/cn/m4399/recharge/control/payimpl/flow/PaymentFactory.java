/*
 * Builds the payment object for one pay channel id, bound to an activity.
 */
package cn.m4399.recharge.control.payimpl.flow;

import android.support.v4.app.FragmentActivity;

public interface PaymentFactory {
    BasePayment create(FragmentActivity activity, int payChannelId);
}
