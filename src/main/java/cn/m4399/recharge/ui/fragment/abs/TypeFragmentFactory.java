package cn.m4399.recharge.ui.fragment.abs;

import cn.m4399.recharge.model.PayConfigException;

/**
 * 根据用户选择的充值选项，选取相应的 fragment。
 */
public interface TypeFragmentFactory {
    /**
     * Picks the page for the excess-support and amount-match flags, and throws PayConfigException
     * when the config cannot supply one.
     */
    public TypeFragment create(boolean supportExcess, boolean matchesAmount)
            throws PayConfigException;

}
