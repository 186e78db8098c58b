package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;

/**
 * Hands the pages a payment opens (SMS timer, inquiry, result) back to the UI.
 */
public interface PayCallback {

    void onFragment(BaseFragment fragment, int pageId);

    void onResultFragment(PayResultFragment fragment, int pageId);
}
