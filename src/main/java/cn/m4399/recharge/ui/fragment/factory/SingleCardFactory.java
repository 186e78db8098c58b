/*
 * Picks the page for a single-card pay type. A matching amount gives SingleCardHitFragment
 * whatever the excess setting; otherwise excess support gives SingleCardMissFragment. With neither
 * it throws PayConfigException, which the registry turns into null.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayConfigException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;

public class SingleCardFactory implements TypeFragmentFactory {

    @Override
    public TypeFragment create(boolean supportExcess, boolean matchesAmount) throws PayConfigException {
        if (matchesAmount) {
            return new SingleCardHitFragment();
        }
        if (supportExcess) {
            return new SingleCardMissFragment();
        }
        throw new PayConfigException("Impossible to create such fragment");
    }
}
