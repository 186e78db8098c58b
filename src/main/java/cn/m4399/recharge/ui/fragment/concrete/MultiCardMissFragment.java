/*
 * Card payment page that offers the pay type's preset amounts as a grid of buttons. After the
 * inherited views are filled, the grid is built and the amount closest to the order's current sum
 * is selected. The grid and the selection both call findBestMatchingSum on the same sum, so the
 * highlighted button and the order agree. Tapping another button moves the highlight and calls
 * selectAmount. Spaces are removed from a card password before the inherited filter checks it.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.model.callbacks.CardFilter;
import cn.m4399.recharge.ui.fragment.abs.MultiCardFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class MultiCardMissFragment extends MultiCardFragment {
    private GridView gridView;
    /**
     * Preset amounts from the comma-separated config; for example, "10,30,50" gives three buttons.
     * They are filled in initData, before initViews builds the grid.
     */
    String[] amounts;

    private void selectMatchedAmount() {
        // Runs after initGrid, so the sum it picks replaces the one that refreshSum and
        // refreshSubject showed in super.initViews.
        int index = StringUtils.findBestMatchingSum(payInfo.getSum(), amounts);
        selectAmount(amounts[index]);
    }

    private void initGrid() {
        // Child views from any earlier grid are dropped before the adapter is set again on the
        // grid in the layout.
        if (gridView != null) {
            gridView.removeAllViewsInLayout();
        }

        gridView = (GridView) findViewByName("rmd_gridview");
        gridView.setAdapter(new MultiCardAmountAdapter());
    }

    @Override
    protected void initData() {
        super.initData();
        amounts = payType.config.amounts.split(",");
    }

    @Override
    protected void initViews() {
        super.initViews();

        initGrid();
        selectMatchedAmount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the filter is already in place when the inherited
        // onCreate runs; for example, "1234 5678" is checked as "12345678".
        cardFilter = new CardFilter() {

            @Override
            public int filter(String cardPwd) {
                return super.filter(cardPwd.replace(" ", ""));
            }
        };

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(
                RLayout("m4399_rec_page_sup_multi_card"), container, false);
        initViews();

        return rootView;
    }

    class MultiCardAmountAdapter extends BaseAdapter {
        int selectedIndex;

        public MultiCardAmountAdapter() {
            selectedIndex = StringUtils.findBestMatchingSum(payInfo.getSum(), amounts);
        }

        /**
         * An amount is disabled only when the order already has a subject and the amount is below
         * payInfo.getMinSum(), with -1 passed to str2Int as the default. With a min sum of 20,
         * "10" is disabled but "50" is not.
         */
        private boolean isBelowLimit(String label) {
            int val = StringUtils.str2Int(label, -1);
            int limit = payInfo.getMinSum();
            return !StringUtils.isEmpty(payInfo.getSubject())
                    && val < limit ? true : false;
        }

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(RLayout("m4399_rec_item_rmd"), null);
            }

            final Button button = (Button) convertView.findViewById(RId("rmd_item"));
            if (isBelowLimit(amounts[position])) {
                button.setEnabled(false);
                button.setTextColor(0xFFAAAAAA);
            } else {
                button.setEnabled(true);
                button.setTextColor(0xFF333333);
            }
            button.setText(amounts[position] + unit);

            // Selection is by index, taken once in the constructor and updated on each tap, so
            // recycled views get the right highlight.
            button.setSelected(position == selectedIndex);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the selected item does nothing. Otherwise the previous item, when on
                    // screen, is the parent's child at selectedIndex less the first visible position.
                    if (selectedIndex != position) {
                        // For example, selectedIndex 7 with first visible position 4 gives child
                        // 3. If the old button has scrolled away, the lookup yields null and only
                        // the new one is highlighted.
                        View lastSelectedView = parent.getChildAt(
                                selectedIndex - ((GridView) parent).getFirstVisiblePosition());
                        Button lastSelectButton = null == lastSelectedView ? null
                                : (Button) lastSelectedView.findViewById(RId("rmd_item"));
                        // 将上一个按钮设为正常
                        if (null != lastSelectButton) {
                            lastSelectButton.setSelected(false);
                        }

                        button.setSelected(true);
                        MultiCardMissFragment.this.selectAmount(amounts[position]);
                        // Updated last, after the old button was found through the previous index.
                        selectedIndex = position;
                    }
                }
            });
            return convertView;
        }

    }
}
