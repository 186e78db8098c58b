/*
 * Feeds the fragment's bank options into a grid of buttons and keeps exactly one highlighted. The
 * adapter reads banks and payRequest directly from WyCfmFragment, so both must be set before the
 * grid binds. selectedIndex starts at zero, so the first bank is highlighted at first. Whenever
 * the highlighted row is bound or clicked, that bank's code is written into payRequest, so the
 * request always carries the bank the user last sees highlighted.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * 银行列表
 */
class BankAdapter extends BaseAdapter {
    /**
     * Adapter position of the highlighted bank; stays 0 until the user taps another row.
     */
    int selectedIndex;
    final WyCfmFragment fragment;

    BankAdapter(WyCfmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Reads the fragment's live array, so the grid shows whatever loadBanks last built.
        return fragment.banks.length;
    }

    @Override
    public Object getItem(int position) {
        return fragment.banks[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
            // A row is inflated only when no recycled view is offered; recycled rows fall through
            // to the rebinding below, which resets their selected state.
            convertView = inflater.inflate(BaseFragment.RLayout("m4399_rec_item_rmd"), null);
        }

        Button button = (Button) convertView.findViewById(BaseFragment.RId("rmd_item"));
        button.setText(fragment.banks[position].name);

        // 初始自动选择第一个银行; a later bind keeps the user's choice
        button.setSelected(position == selectedIndex);
        if (position == selectedIndex) {
            fragment.payRequest.setBankCode(fragment.banks[position].bankCode);
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bank that is already highlighted changes nothing.
                if (selectedIndex != position) {
                    // getChildAt indexes visible children, from the first visible position on; an
                    // old bank's row off screen has none and is cleared when bound again.
                    View oldRow = parent.getChildAt(
                            selectedIndex - ((GridView) parent).getFirstVisiblePosition());
                    // Example: with selectedIndex 7 and first visible position 4, the old row is
                    // child 3 of the grid.
                    Button old = oldRow == null ? null : (Button) oldRow
                            .findViewById(BaseFragment.RId("rmd_item"));
                    if (old != null) {
                        old.setSelected(false);
                    }

                    // 设置选中效果
                    button.setSelected(true);

                    // 提供选择银行
                    fragment.payRequest.setBankCode(fragment.banks[position].bankCode);

                    // 更新选中位置
                    selectedIndex = position;
                }
            }
        });

        return convertView;
    }
}
