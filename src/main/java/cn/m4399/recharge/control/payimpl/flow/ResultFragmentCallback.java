/*
 * Page callback for the error result shown after a failed mark check. Result pages are pushed onto
 * the owning payment's activity as pending fragments, while onFragment ignores whatever it
 * receives.
 */
package cn.m4399.recharge.control.payimpl.flow;

import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.FragmentChangedListener;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;

class ResultFragmentCallback implements PayCallback {

    final OrderQueryCallback owner;

    ResultFragmentCallback(OrderQueryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFragment(BaseFragment fragment, int pageId) {
    }

    @Override
    public void onResultFragment(PayResultFragment fragment, int pageId) {
        ((FragmentChangedListener) owner.owner.activity)
                .pushPendingFragment(fragment, pageId);
    }
}
