/*
 * Card page built on the SMS preset-amount page, so it keeps that grid and the best-match
 * selection. pay calls startPayment directly with the order returned by
 * SingleCardHelper.fillCardInfo, which skips the SMS routing in SmsMissFragment.pay.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.control.confirm.SingleCardHelper;

public class SingleCardMissFragment extends SmsMissFragment {
    private SingleCardHelper cardHelper;

    @Override
    public void pay() {
        super.startPayment(cardHelper.fillCardInfo(payInfo, rootView));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(
                RLayout("m4399_rec_page_sup_single_card_miss"), container,
                false);
        initViews();
        cardHelper = new SingleCardHelper();

        return rootView;
    }
}
