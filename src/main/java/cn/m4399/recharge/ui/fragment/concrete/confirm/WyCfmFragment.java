/*
 * Online-banking confirmation page where the user picks a bank before paying. initData sets the
 * amount on payInfo, wraps payInfo in a BankPayParams and parses the bank list from config.
 * initViews then attaches a BankAdapter to the grid, and the adapter writes the chosen bank's code
 * into payRequest. pay sends that request as it stands, so the bank code is whatever the grid last
 * selected.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.model.order.BankPayParams;
import cn.m4399.recharge.provider.RechargeConfig;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

import org.json.JSONObject;

public class WyCfmFragment extends TypeFragment {
    protected GridView bankGrid;
    protected BankOption[] banks;
    /**
     * BankAdapter, in the same package, sets the bank code on this request.
     */
    BankPayParams payRequest;

    private void setBackText() {
        TextView tvBack = (TextView) findViewByName("back_text");
        if (tvBack == null) {
            return;
        }

        String backText = RStringStr("m4399_rec_previous_step");
        tvBack.setText(backText);
    }

    /**
     * The "bank" value holds entries split by "|", each written "code,name". For example,
     * "A,Alpha|B,Beta" gives two options, and an empty or missing value none. banks stays unset if
     * the config or its "710" entry is missing.
     */
    private void loadBanks() {
        String bankStr = null;

        JSONObject rechargeConfig = RechargeConfig.getInstance().getConfig();
        if (rechargeConfig != null) {
            JSONObject config = rechargeConfig.optJSONObject("710");
            if (config != null) {
                bankStr = config.optString("bank");
            }
        }

        if (bankStr != null) {
            // Empty input is checked first because "".split gives one empty entry, which has no
            // second field to read.
            String[] str = bankStr.isEmpty() ? new String[0] : bankStr.split("\\|");
            banks = new BankOption[str.length];

            for (int i = 0; i < str.length; i++) {
                String[] specific = str[i].split(",");
                // Field 0 is the code and field 1 the name; anything after a second comma is
                // ignored.
                banks[i] = new BankOption(this, specific[0], specific[1]);
            }
        }
    }

    private void setupBankGrid() {
        // Clears the views of a grid from an earlier call before the lookup replaces it.
        if (bankGrid != null)
            bankGrid.removeAllViewsInLayout();

        bankGrid = (GridView) findViewByName("rmd_gridview");
        bankGrid.setAdapter(new BankAdapter(this));
    }

    @Override
    protected void initData() {
        super.initData();

        try {
            Bundle arguments = getArguments();
            String payMoney = arguments.getString("money");
            payInfo.setMoney(payMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created after the amount is set and before the grid binds, since BankAdapter writes into
        // it during binding.
        payRequest = new BankPayParams(payInfo);
        loadBanks();
    }

    @Override
    protected void initViews() {
        super.initViews();

        setupBankGrid();
        setBackText();
    }

    @Override
    public void pay() {
        super.startPayment(payRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is assigned before initViews so the grid lookup finds the new layout.
        rootView = inflater.inflate(RLayout("m4399_rec_page_confirm_wangyin"), container, false);
        initViews();
        return rootView;
    }
}
