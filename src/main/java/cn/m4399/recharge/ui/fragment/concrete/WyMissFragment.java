package cn.m4399.recharge.ui.fragment.concrete;

import cn.m4399.recharge.control.confirm.WyCfmHelper;

/**
 * Online-bank page with an amount input; pay opens the bank confirm page with the chosen sum.
 */
public class WyMissFragment extends NormalSupFragment {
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
