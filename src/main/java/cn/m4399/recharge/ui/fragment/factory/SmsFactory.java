/*
 * Picks the page for an SMS pay type. A matching amount gives SmsHitFragment whatever the excess
 * setting; otherwise excess support gives SmsMissFragment. With neither it throws
 * PayConfigException, which the registry turns into null.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayConfigException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.SmsHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;

public class SmsFactory implements TypeFragmentFactory {

    @Override
    public TypeFragment create(boolean supportExcess, boolean matchesAmount) throws PayConfigException {
        if (matchesAmount) {
            return new SmsHitFragment();
        }
        if (supportExcess) {
            return new SmsMissFragment();
        }
        throw new PayConfigException("Impossible to create such fragment");
    }
}
