/*
 * Single-card page without an amount grid. onCreateView inflates its layout, fills the inherited
 * views and creates the card helper. pay passes the order copy and root view to
 * SingleCardHelper.fillCardInfo and sends the returned order through the inherited startPayment.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.control.confirm.SingleCardHelper;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

public class SingleCardHitFragment extends TypeFragment {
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
                RLayout("m4399_rec_page_unsup_single_card"), container, false);
        initViews();
        cardHelper = new SingleCardHelper();

        return rootView;
    }
}
