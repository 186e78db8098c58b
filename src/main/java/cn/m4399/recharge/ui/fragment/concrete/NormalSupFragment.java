/*
 * Amount page where the user either types an amount or taps a preset. A TextWatcher on the input
 * strips leading zeros and caps the input at five characters. It also checks the value against the
 * payment controller's minimum and maximum, highlights a preset with the same value, and enables
 * the pay button only for a valid amount. Tapping a preset clears the input with the watcher
 * detached and selects that preset's amount. Both paths end in selectAmount, which updates the
 * order copy and the sum and subject views.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class NormalSupFragment extends TypeFragment {
    protected EditText amountInput;
    protected GridView amountGrid;
    protected String[] amounts;

    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // sum and s hold the same text; the edits made to s below run this method again on the
            // edited text.
            String sum = amountInput.getText().toString();
            if (sum.length() == 0) {
                // An empty input blocks paying but shows no error, so clearing the field is
                // silent.
                payButton.setEnabled(false);
                return;
            }

            if (sum.startsWith("0")) {
                // One zero is removed per pass and the edit re-enters this method, so "005"
                // becomes "05" and then "5"; a lone "0" shows the range error and then becomes
                // empty.
                s.delete(0, 1);
                if ("0".equals(sum)) {
                    showRangeError();
                }
                return;
            }

            if (s.length() > 5) {
                // Only the last character is dropped, so typing a sixth digit after "12345" puts
                // it back to "12345" and shows the range message.
                s.delete(s.length() - 1, s.length());
                Toast.makeText(
                        getActivity(),
                        getActivity().getApplicationContext().getString(
                                RString("m4399_rec_amount_error_formatter"),
                                getMinAmount(),
                                getMaxAmount()),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The preset highlight follows the typed text even when the value is then rejected as
            // out of range.
            updateSelection(sum);
            int iAmount = StringUtils.str2Int(sum, -1);
            // Bounds come from the controller, with getSelectableAmount as the minimum and
            // getMaxAmount as the maximum. With bounds 10 and 500, "5" and "600" are rejected and
            // "100" passes.
            if (iAmount < getMinAmount() || iAmount > getMaxAmount()) {
                showRangeError();
                return;
            }

            // Skipping an unchanged sum avoids reformatting the subject when the text re-enters
            // with the same value.
            if (!sum.equals(payInfo.getSum())) {
                NormalSupFragment.this.selectAmount(sum);
            }
            payButton.setEnabled(true);
        }

        private void showRangeError() {
            payButton.setEnabled(false);
            Toast.makeText(
                    getActivity(),
                    getActivity().getApplicationContext().getString(
                            RString("m4399_rec_amount_error_formatter"),
                            getMinAmount(),
                            getMaxAmount()),
                    Toast.LENGTH_SHORT).show();
        }

        private int getMinAmount() {
            return paymentController.getSelectableAmount();
        }

        private int getMaxAmount() {
            return paymentController.getMaxAmount();
        }

    };

    /**
     * Only the grid's current child views are checked. A label matches when it equals the amount
     * after the yuan unit text is removed, so "50" plus the unit matches "50".
     */
    final void updateSelection(String amount) {
        for (int i = 0; i < amountGrid.getChildCount(); i++) {
            View view = amountGrid.getChildAt(i);
            Button button = (Button) view.findViewById(RId("rmd_item"));
            if (button != null) {
                String label = button.getText().toString();
                // 去除数字后的单位
                label = label.replace(RStringStr("m4399_rec_unit_yuan"), "");
                if (amount.equals(label)) {
                    button.setSelected(true);
                } else if (button.isSelected()) {
                    button.setSelected(false);
                }
            }
        }
    }

    private void initGrid() {
        // Presets come from the comma-separated config, for example "10,50,100"; child views from
        // any earlier grid are dropped before the adapter is set again.
        amounts = payType.config.amounts.split(",");
        if (amountGrid != null) {
            amountGrid.removeAllViewsInLayout();
        }

        amountGrid = (GridView) findViewByName("rmd_gridview");
        amountGrid.setAdapter(new NormalAmountAdapter());
    }

    @Override
    protected void initViews() {
        super.initViews();

        amountInput = (EditText) findViewByName("input_sum");
        if (amountInput != null) {
            amountInput.addTextChangedListener(amountWatcher);
        }
        initGrid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(
                RLayout("m4399_rec_page_sup_normal"), container, false);
        initViews();
        return rootView;
    }

    public void selectAmountAt(int position) {
        // 必须先移除，因为 gridview 执行 child 选中事件时，会更改 text，那样又会触发 textwatcher
        amountInput.removeTextChangedListener(amountWatcher);
        // With the watcher detached, emptying the field skips the empty-input branch, so tapping a
        // preset does not disable the pay button.
        amountInput.setText("");
        amountInput.clearFocus();
        amountInput.addTextChangedListener(amountWatcher);

        String amount = amounts[position];
        selectAmount(amount);
    }

    class NormalAmountAdapter extends BaseAdapter {

        private boolean isBelowLimit(String label) {
            int val = StringUtils.str2Int(label, -1);
            // Disabled only when the order has a subject and the amount is below
            // payInfo.getMinSum().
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
            // Labels use the yuan unit resource, which updateSelection strips again; changing one
            // without the other stops typed amounts from highlighting presets.
            button.setText(amounts[position] + RStringStr("m4399_rec_unit_yuan"));
            if (isBelowLimit(amounts[position])) {
                button.setEnabled(false);
                button.setTextColor(0xFFAAAAAA);
            } else {
                button.setEnabled(true);
                button.setTextColor(0xFF333333);
            }
            // Selection matches by value against the order's sum, not by index, so both a typed
            // amount and a tapped preset show here on redraw.
            button.setSelected(payInfo.getSum().equals(amounts[position]));

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every visible button is cleared before the tapped one is selected, so at
                    // most one on-screen preset stays highlighted.
                    for (int i = parent.getChildCount(); i > 0; i--) {
                        View prevSelectedView = parent.getChildAt(i - 1);
                        Button prevSelectedButton = (Button) prevSelectedView
                                .findViewById(RId("rmd_item"));
                        if (null != prevSelectedButton) {
                            prevSelectedButton.setSelected(false);
                        }
                    }

                    button.setSelected(true);
                    selectAmountAt(position);
                }
            });
            return convertView;
        }

    }
}
