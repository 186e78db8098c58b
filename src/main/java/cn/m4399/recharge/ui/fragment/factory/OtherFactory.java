package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayConfigException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.WyHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.WyMissFragment;

public class OtherFactory implements TypeFragmentFactory {

    @Override
    public TypeFragment create(boolean supportExcess, boolean matchesAmount) throws PayConfigException {
        // An amount match gives the bank page for the order amount; otherwise excess support gives
        // the page with an amount input.
        if (matchesAmount) {
            return new WyHitFragment();
        }
        if (supportExcess) {
            return new WyMissFragment();
        }
        throw new PayConfigException("Impossible to create such fragment");
    }
}
