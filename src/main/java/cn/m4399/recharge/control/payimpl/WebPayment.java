/*
 * Default web-pay result handling, also inherited by BankPayment. handleResponse reads the reply's
 * JSON and HTML and picks a code and message. It then finishes the payment, with the last
 * finishPay flag true only for 9000.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.webpay.WebPayImpl;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 网络支付对接实现
 *
 */
public class WebPayment extends WebPayImpl {

    WebPayment(FragmentActivity act, int id) {
        super(act, id);
    }

    @Override
    protected void handleResponse(String html, JSONObject json) {
        int code = 0;
        String error;

        // Any msg= in the HTML vetoes success and sends the reply down the failure-message path.
        boolean errorForSerial = StringUtils.hasKeyword(html, "msg=");

        if (json == null) {
            // No JSON means 7001 with the standard message.
            code = 7001;
            error = getErrorMessage(code);
        } else {
            String stat = json.optString("stat");
            // stat = success and order_stat = 1 indicates pay ok
            String orderStat = json.optString("order_stat");
            if (stat.equals("success") && orderStat.equals("1") && !errorForSerial) {// 支付成功
                code = 9000;
                error = getErrorMessage(code);
            } else {
                if (errorForSerial) { // 解析失败消息
                    code = 7001;
                    // Uses the server's msg when it is present and not JSON null; otherwise the
                    // standard 7001 text.
                    error = json.has("msg") && !json.isNull("msg") ? json.optString("msg") : getErrorMessage(code);
                } else {
                    // 可以理解为 Unknown failed reason
                    error = "";
                }
            }
        }

        // Example: stat "fail" with no msg= in the HTML leaves code 0 and error "", giving
        // finishPay(result, false, false).
        PayResult result = new PayResult(mId, code, error, payOrder, null);
        finishPay(result, false, code == 9000);
    }
}
