package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayConfigException;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;

public class DefaultFactory implements TypeFragmentFactory {

    @Override
    public TypeFragment create(boolean supportExcess, boolean matchesAmount) throws PayConfigException {
        // An amount match gives the plain page; otherwise excess support gives the page with an
        // amount input; with neither it throws.
        if (matchesAmount) {
            return new NormalUnsupFragment();
        }
        if (supportExcess) {
            return new NormalSupFragment();
        }
        throw new PayConfigException("Impossible to create such fragment");
    }
}
