package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.model.callbacks.CardFilter;
import cn.m4399.recharge.ui.fragment.abs.MultiCardFragment;

/**
 * Card page for the order amount as it is: a grid of card types and a next-step button.
 */
public class MultiCardUnsupFragment extends MultiCardFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The filter must be in place before the base picks the initial card.
        cardFilter = new CardFilter();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(
                RLayout("m4399_rec_page_unsup_multi_card"), container, false);
        initViews();

        return rootView;
    }
}
