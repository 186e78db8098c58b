/*
 * Maps each pay channel id to the factory that builds its payment object, and hands out new
 * payments by id. The table is filled once in a static initializer, so every entry is present
 * before createPayment first runs. Several ids share a factory class, such as the card and SMS
 * channels, and each gets its own instance. The channel id is passed on to the factory so that it
 * can tell those channels apart.
 */
package cn.m4399.recharge.control.payimpl.factory;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.control.payimpl.AlipayPaymentFactory;
import cn.m4399.recharge.control.payimpl.BankPaymentFactory;
import cn.m4399.recharge.control.payimpl.CardPaymentFactory;
import cn.m4399.recharge.control.payimpl.QqWalletPaymentFactory;
import cn.m4399.recharge.control.payimpl.WebPaymentFactory;
import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.control.payimpl.flow.PaymentFactory;
import cn.m4399.recharge.control.payimpl.sms.SmsPayImplFactory;
import cn.m4399.recharge.control.payimpl.webpay.GlassWebPayFactory;
import cn.m4399.recharge.control.payimpl.webpay.NormalWebPayFactory;
import cn.m4399.recharge.provider.PayCONST;

public class PayImplRegistry {
    /**
     * Keyed by the int channel constants from PayCONST; SparseArray avoids boxing those keys.
     */
    private static SparseArray<PaymentFactory> payFactories = new SparseArray<PaymentFactory>();

    static {
        // Note: can't be null
        payFactories.put(PayCONST.QQWALLET, new QqWalletPaymentFactory());
        payFactories.put(PayCONST.WECHAT_H5, new GlassWebPayFactory());
        payFactories.put(PayCONST.JUNKA, new CardPaymentFactory());
        payFactories.put(PayCONST.YIDONGKA, new CardPaymentFactory());
        payFactories.put(PayCONST.LIANTONGKA, new CardPaymentFactory());
        payFactories.put(PayCONST.DIANXINKA, new CardPaymentFactory());
        payFactories.put(PayCONST.TENPAY, new WebPaymentFactory());
        payFactories.put(PayCONST.ALI_NATIVE, new AlipayPaymentFactory());
        payFactories.put(PayCONST.SMS_DIANXIN, new SmsPayImplFactory());
        payFactories.put(PayCONST.SMS_LIANTONG, new SmsPayImplFactory());
        payFactories.put(PayCONST.SMS_YIDONG, new SmsPayImplFactory());
        payFactories.put(PayCONST.SMS_EXTENTION, new SmsPayImplFactory());
        payFactories.put(PayCONST.YIKATONG, new CardPaymentFactory());
        payFactories.put(PayCONST.WANGYIN, new BankPaymentFactory());
        payFactories.put(PayCONST.UNIPAY, new NormalWebPayFactory());
    }

    /**
     * The id must be one of the keys put above. SparseArray.get returns null for any other id, and
     * the chained create call would then throw NullPointerException. Each call builds a fresh
     * payment through the factory.
     */
    public static BasePayment createPayment(FragmentActivity activity, int payChannelId) {
        return payFactories.get(payChannelId)
                           .create(activity, payChannelId);
    }

}
