/*
 * Runs the standard web payment. The page opens in NormalPayWebDialog with the inherited
 * WebPayCallback. The server response is turned into a PayResult from both the raw text and the
 * parsed JSON.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class NormalWebPayImpl extends WebPayImpl {

    NormalWebPayImpl(FragmentActivity act, int cardId) {
        super(act, cardId);
    }

    @Override
    protected void handleResponse(String response, JSONObject json) {

        // Any "msg=" in the raw text marks an error, even when the JSON reports success.
        boolean isErrorResponse = StringUtils.hasKeyword(response, "msg=");

        // A null json means the response could not be parsed; that gives 7001 with its default
        // message.
        if (null == json) {
            String msg = getErrorMessage(7001);
            finishPay(new PayResult(mId, 7001, msg, payOrder, null), false, true);
        } else if (json.optString("stat").equals("success")
                && json.optString("order_stat").equals("1") && !isErrorResponse) {
            String msg = getErrorMessage(9000);
            finishPay(new PayResult(mId, 9000, msg, payOrder, null), true, false);
        } else if (isErrorResponse) {
            // The server's own msg is preferred; a missing or JSON-null msg falls back to the
            // default 7001 message.
            String msg = json.has("msg") && !json.isNull("msg") ? json.optString("msg") : getErrorMessage(7001);
            finishPay(new PayResult(mId, 7001, msg, payOrder, null), false, true);
        } else {
            // Not a success and no "msg=": an unknown failure, code 0, as WebPayment reports it.
            finishPay(new PayResult(mId, 0, "", payOrder, null), false, false);
        }
    }

    @Override
    public void showPayWebDialog(int id, String url) {

        FtnnLog.v("Will open url: " + url);

        // The false first argument is a fixed value here, where the base class passes whether the
        // id is in PayCONST.CARD_SET.
        NormalPayWebDialog dialog = NormalPayWebDialog.newInstance(false, url);
        dialog.setPayCallback(payCallback);
        dialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

}
