package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayConfigException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.WyHitFragment;

public class OtherFactory implements TypeFragmentFactory {

    @Override
    public TypeFragment create(boolean supportExcess, boolean matchesAmount) throws PayConfigException {
        // The bank page pays the order amount, so it needs an amount match.
        if (matchesAmount) {
            return new WyHitFragment();
        }
        throw new PayConfigException("Impossible to create such fragment");
    }
}
