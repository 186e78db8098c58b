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
     * Maps pay type id to the factory that builds its page; ids not put here have no factory.
     */
    private static SparseArray factoryMap = new SparseArray();

    static {
        // 在下面指定每种充值方式所对应的Fragment的工厂类型
        factoryMap.put(39, new DefaultFactory());
        factoryMap.put(54, new DefaultFactory());
        factoryMap.put(77, new DefaultFactory());
        factoryMap.put(72, new SingleCardFactory());
        factoryMap.put(73, new MultiCardFactory());
        factoryMap.put(74, new MultiCardFactory());
        factoryMap.put(75, new MultiCardFactory());
        factoryMap.put(76, new DefaultFactory());
        factoryMap.put(80, new SmsFactory());
        factoryMap.put(79, new SmsFactory());
        factoryMap.put(84, new SmsFactory());
        factoryMap.put(PayCONST.SMS_EXTENTION, new SmsFactory());
        factoryMap.put(222, new SingleCardFactory());
        factoryMap.put(710, new OtherFactory());
        factoryMap.put(126, new DefaultFactory());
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
        // Whether the order amount fits this pay type's rule; with excess support this picks the
        // hit or miss page.
        boolean matchesAmount = type.matchesRule(money);

        factory = (TypeFragmentFactory) factoryMap.get(payType);
        try {
            fragment = factory == null ? null : factory.create(supportExcess, matchesAmount);
        } catch (PayConfigException e) {
            e.printStackTrace();
        }

        return fragment;
    }
}
