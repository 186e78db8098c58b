/*
 * SMS payment page that shows the pay type's preset amounts as a grid of buttons. initViews fills
 * the inherited views, builds the grid and selects the preset that findBestMatchingSum picks for
 * the order's current sum. Tapping another preset moves the highlight and calls selectAmount. For
 * three SMS pay ids, pay opens the SMS flow with the chosen sum; otherwise it sends the order
 * through the inherited pay.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.control.confirm.SmsCfmHelper;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class SmsMissFragment extends TypeFragment {
    private SmsCfmHelper smsHelper;
    protected GridView amountGrid;
    // 可选的短信充值金额。
    protected String[] amounts;

    private void initGrid() {
        // Comma-separated config, so "10,20,50" gives three presets; child views from any earlier
        // grid are dropped before the adapter is set again.
        amounts = payType.config.amounts.split(",");

        if (amountGrid != null) {
            amountGrid.removeAllViewsInLayout();
        }
        amountGrid = (GridView) findViewByName("rmd_gridview");
        amountGrid.setAdapter(new SmsAmountAdapter());
    }

    private void selectMatchedAmount() {
        // Runs after the grid exists and replaces the sum shown by super.initViews. The adapter's
        // constructor calls findBestMatchingSum on the same sum, so the highlight and the order
        // agree.
        int index = StringUtils.findBestMatchingSum(payInfo.getSum(), amounts);
        selectAmount(amounts[index]);
    }

    @Override
    protected void initViews() {
        super.initViews();

        initGrid();
        selectMatchedAmount();
    }
    
    @Override
    public void pay() {
        // For these ids the SMS helper takes over with only the id, the sum and the listener, so
        // startPayment and the subject are not used.
        if (mId == PayCONST.SMS_LIANTONG || mId == PayCONST.SMS_DIANXIN
                || mId == PayCONST.SMS_EXTENTION) {
            smsHelper.showSmsFragment(mId, payInfo.getSum(),
                    super.fragmentListener);
            return;
        }

        super.pay();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(
                RLayout("m4399_rec_page_sup_sms_miss"), container, false);
        initViews();
        // Created after initViews, which does not use it; pay needs it for the SMS ids.
        smsHelper = new SmsCfmHelper();
        smsHelper.setNextStepText(rootView);

        return rootView;
    }

    class SmsAmountAdapter extends BaseAdapter {
        int selectedIndex;

        public SmsAmountAdapter() {
            selectedIndex = StringUtils.findBestMatchingSum(payInfo.getSum(), amounts);
        }

        /**
         * With a subject on the order and a min sum of 20, "10" is shown disabled in grey while
         * "50" stays enabled; with no subject, every preset is enabled.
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

            // Highlight by index; selectedIndex changes only in the tap handler below.
            button.setSelected(position == selectedIndex);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the selected preset does nothing. The previous button, when on
                    // screen, is the parent's child at selectedIndex less the first visible
                    // position.
                    if (selectedIndex != position) {
                        // For example, selectedIndex 6 with first visible position 3 gives child
                        // 3; a button that has scrolled off gives null and is left alone.
                        View lastSelectedView = parent.getChildAt(
                                selectedIndex - ((GridView) parent).getFirstVisiblePosition());
                        Button lastSelectButton = null == lastSelectedView ? null
                                : (Button) lastSelectedView.findViewById(RId("rmd_item"));
                        // 将上一个按钮设为正常
                        if (null != lastSelectButton) {
                            lastSelectButton.setSelected(false);
                        }

                        button.setSelected(true);
                        SmsMissFragment.this.selectAmount(amounts[position]);
                        // Updated after the old button was found, since that lookup needs the
                        // previous index.
                        selectedIndex = position;
                    }
                }
            });
            return convertView;
        }

    }
}
