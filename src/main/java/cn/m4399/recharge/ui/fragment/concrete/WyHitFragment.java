package cn.m4399.recharge.ui.fragment.concrete;

import cn.m4399.recharge.control.confirm.WyCfmHelper;

/**
 * Online-bank page for the order amount; pay opens the bank confirm page with the current sum.
 */
public class WyHitFragment extends NormalUnsupFragment {
    private WyCfmHelper wyHelper;

    @Override
    protected void initViews() {
        super.initViews();
        wyHelper = new WyCfmHelper();
        wyHelper.setNextStepText(rootView);
    }

    @Override
    public void pay() {
        wyHelper.showWyFragment(mId, payInfo.getSum(), super.fragmentListener);
    }
}
