/*
 * Maps pay-type ids to fragment factories and builds the page for a pay type. createFragment looks
 * up the configured PayType and works out two flags: whether settings support excess payment, and
 * whether the order's money matches the type's rule. The type's factory then chooses a fragment
 * from those flags. A type with no configuration, no factory, or a factory that rejects both flags
 * yields null.
 */
package cn.m4399.recharge.ui.fragment.factory;

import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayConfigException;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;

public class FragmentFactoryRegistry {
    /**
     * Filled once in the static block; an id not put there has no factory.
     */
    private static SparseArray factoryMap = new SparseArray();

    static {
        // 在下面指定每种充值方式所对应的Fragment的工厂类型
        factoryMap.put(PayCONST.QQWALLET, new DefaultFactory());
        // Types that share a factory class share its choice rule: the three phone-card types use
        // MultiCardFactory and the four SMS types use SmsFactory.
        factoryMap.put(PayCONST.WECHAT_H5, new DefaultFactory());
        factoryMap.put(PayCONST.ALI_NATIVE, new DefaultFactory());
        factoryMap.put(PayCONST.JUNKA, new SingleCardFactory());
        factoryMap.put(PayCONST.YIDONGKA, new MultiCardFactory());
        factoryMap.put(PayCONST.LIANTONGKA, new MultiCardFactory());
        factoryMap.put(PayCONST.DIANXINKA, new MultiCardFactory());
        factoryMap.put(PayCONST.TENPAY, new DefaultFactory());
        factoryMap.put(PayCONST.SMS_LIANTONG, new SmsFactory());
        factoryMap.put(PayCONST.SMS_DIANXIN, new SmsFactory());
        factoryMap.put(PayCONST.SMS_YIDONG, new SmsFactory());
        factoryMap.put(PayCONST.SMS_EXTENTION, new SmsFactory());
        factoryMap.put(PayCONST.YIKATONG, new SingleCardFactory());
        factoryMap.put(PayCONST.WANGYIN, new OtherFactory());
        factoryMap.put(PayCONST.UNIPAY, new DefaultFactory());
    }

    /**
     * check creator from {@link #factoryMap}, and create fragment for payType.
     *
     * @param payType
     * @return
     */
    public static TypeFragment createFragment(int payType) {
        // Null when the pay type is not configured or has no factory; callers then show nothing.
        PayType type = PayTypeManager.getPayTypeById(payType);
        if (type == null) {
            return null;
        }

        TypeFragment fragment = null;
        TypeFragmentFactory factory = null;
        boolean supportExcess = RechargeSettings.getSettings().isSupportExcess();
        String money = OrderManager.getInstance().getMoney();
        // Example: JUNKA with excess unsupported and the money outside its rule makes both flags
        // false, so SingleCardFactory throws and null is returned.
        boolean matchesAmount = type.matchesRule(money);

        // An unmapped id gives a null factory, which the check below turns into a null fragment.
        factory = (TypeFragmentFactory) factoryMap.get(payType);
        try {
            fragment = factory == null ? null : factory.create(supportExcess, matchesAmount);
        } catch (PayConfigException e) {
            // The exception is only printed, and fragment stays null.
            e.printStackTrace();
        }

        return fragment;
    }
}
