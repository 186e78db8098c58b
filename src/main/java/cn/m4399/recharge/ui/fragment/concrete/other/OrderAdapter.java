/*
 * Adapts the history fragment's orders array to a list, building a new OrderRecordRow for each
 * position without reusing convertView. It reads fragment.orders at call time, so when onFinished
 * replaces the array, later binds show the new orders.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.m4399.recharge.ui.widget.OrderRecordRow;

/**
 * 订单容器
 */
class OrderAdapter extends BaseAdapter {
    final HistoryRecordFragment fragment;

    OrderAdapter(HistoryRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.orders.length;
    }

    @Override
    public Object getItem(int position) {
        return fragment.orders[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new OrderRecordRow(fragment.getActivity(), fragment.orders[position]);
    }
}
