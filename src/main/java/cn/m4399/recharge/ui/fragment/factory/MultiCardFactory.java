/*
 * Picks the page for a phone-card pay type from two flags. Excess support wins and gives
 * MultiCardMissFragment even when the amount matches; otherwise a matching amount gives
 * MultiCardUnsupFragment. With both flags false it throws PayConfigException, which the registry
 * turns into null.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayConfigException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardUnsupFragment;

public class MultiCardFactory implements TypeFragmentFactory {

    @Override
    public TypeFragment create(boolean supportExcess, boolean matchesAmount) throws PayConfigException {
        if (supportExcess) {
            return new MultiCardMissFragment();
        }
        if (matchesAmount) {
            return new MultiCardUnsupFragment();
        }
        throw new PayConfigException("Impossible to create such fragment");
    }
}
