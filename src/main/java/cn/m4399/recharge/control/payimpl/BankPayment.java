/*
 * A WebPayment that also sends the chosen bank: setPayParams reads the bank code from the order,
 * and buildRequestParams adds it as pay_bank.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.BankPayParams;
import cn.m4399.recharge.model.order.OrderManager;
import com.loopj.android.http.RequestParams;

public class BankPayment extends WebPayment {
    private String bankCode;

    BankPayment(FragmentActivity act, int id) {
        super(act, id);
    }

    @Override
    protected void setPayParams(OrderManager manager) {
        super.setPayParams(manager);
        // The cast requires the OrderManager to be a BankPayParams; any other type fails with
        // ClassCastException.
        BankPayParams param = (BankPayParams) manager;
        bankCode = param.getBankCode();
    }

    @Override
    protected RequestParams buildRequestParams(String cardId) {
        RequestParams params = super.buildRequestParams(cardId);
        params.put("pay_bank", bankCode);
        return params;
    }
}
