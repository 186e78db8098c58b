/*
 * Card payment over the web-pay flow. setPayParams takes the card serial and password from a
 * CardPayOrder, and checkStrategy validates them against per-card lengths before anything is sent.
 * buildRequestParams adds them as kastr and kapwd, and handleResponse maps the server's JSON and
 * HTML reply to a result code and a finishPay call. notifyPayFinished attaches warm tips for codes
 * 9001 and 7001 before passing the result on.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.webpay.WebPayImpl;
import cn.m4399.recharge.control.strategy.pay.CardStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.CardPayOrder;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayCONST;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.DialogHolder;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class CardPayment extends WebPayImpl {
    // 每行：支付方式 id、卡号长度、密码长度
    private static final int[][] serialRules = {
            {PayCONST.JUNKA, 16, 16},
            {PayCONST.YIDONGKA, 17, 18},
            {PayCONST.LIANTONGKA, 15, 19},
            {PayCONST.DIANXINKA, 19, 18},
            {PayCONST.YIKATONG, 16, 16},
    };

    private String serial;
    private String password;

    CardPayment(FragmentActivity act, int id) {
        super(act, id);
        strategy = new CardStrategy();
    }

    @Override
    public void notifyPayFinished(PayResult result) {
        // update tips for customer if delaying, then notify
        if (result.getCode() == 9001) {
            result.setWarmTips(RStringStr("m4399_rec_card_delay_tips"));
        } else if (result.getCode() == 7001) {
            result.setWarmTips(RStringStr("m4399_rec_card_error_tips"));
        }

        super.notifyPayFinished(result);
    }

    @Override
    protected void setPayParams(OrderManager order) {
        super.setPayParams(order);
        CardPayOrder cardOrder = (CardPayOrder) order;
        serial = cardOrder.getSerial();
        password = cardOrder.getPassword();
    }

    @Override
    protected void handleResponse(String html, JSONObject json) {
        int code = 0;
        String error = "";

        // A "msg=" anywhere in the HTML marks the reply as failed, even when the JSON reports
        // success.
        boolean errorForSerial = StringUtils.hasKeyword(html, "msg=");
        if (json == null) {
            // Without JSON the code is 3002 and error stays empty.
            code = 3002;
        } else {
            String stat = json.optString("stat");
            String orderStat = json.optString("order_stat");
            // Success needs stat "success", order_stat "1" and no msg= in the HTML. A reply with
            // neither success nor msg= keeps code 0 and an empty error.
            if (stat.equals("success") && orderStat.equals("1") && !errorForSerial) {
                code = 9000;
                error = getErrorMessage(code);
            } else if (errorForSerial) {
                // 解析失败消息
                if (StringUtils.hasKeyword(html, "card-99")) {
                    // A failure page containing card-99 becomes 9001 with its standard message;
                    // any other msg= failure becomes 7001.
                    code = 9001;
                    error = getErrorMessage(code);
                } else {
                    code = 7001;
                    // The server's msg is preferred; a missing or JSON-null msg falls back to the
                    // standard 7001 message.
                    if (json.has("msg") && !json.isNull("msg")) {
                        error = json.optString("msg");
                    } else {
                        error = getErrorMessage(code);
                    }
                }
            }
        }

        // Example: stat "success", order_stat "1" and HTML containing both "msg=" and "card-99"
        // give 9001. Warm tips are set and the last finishPay branch runs.
        PayResult result = new PayResult(mId, code, error, payOrder, null);
        if (code == 9001) {
            result.setWarmTips(RStringStr("m4399_rec_card_delay_tips"));
        }
        // 9000, and 7001 when mId is 222, end with finishPay(result, false, true). Every other
        // code, including 0, 3002 and 9001, uses (result, true, false).
        if (code == 9000) {
            finishPay(result, false, true);
        } else if (code == 7001 && mId == 222) {
            finishPay(result, false, true);
        } else {
            finishPay(result, true, false);
        }
    }

    @Override
    protected RequestParams buildRequestParams(String cardId) {
        RequestParams params = super.buildRequestParams(cardId);
        params.put("kastr", serial);
        params.put("kapwd", password);
        return params;
    }

    /**
     * 检查卡号、密码是否正确，若不正确，显示错误信息，返回 false。
     */
    @Override
    protected boolean checkStrategy() {
        super.checkStrategy();

        // Empty values are rejected first, with a dialog shown for 2000 ms.
        if (StringUtils.isEmpty(serial) || StringUtils.isEmpty(password)) {
            DialogHolder.show(activity, RStringStr("m4399_rec_empty_serial_passwd"), 2000);
            return false;
        }

        // Only the rule whose id equals mId applies; ids not in serialRules pass on non-empty
        // values alone. Example: with mId PayCONST.YIDONGKA, serial length 17 and password length
        // 17, the password check fails and the message is formatted with the config name, 17 and
        // 18.
        for (int[] rule : serialRules) {
            if (rule[0] == mId) {
                int serialLength = rule[1];
                int passwordLength = rule[2];
                if (serialLength != serial.length()) {
                    String message = String.format(RStringStr("m4399_rec_error_serial"),
                            payInfo.config.name, serialLength, passwordLength);
                    DialogHolder.show(activity, message, 2000);
                    return false;
                }
                if (passwordLength != password.length()) {
                    String message = String.format(RStringStr("m4399_rec_error_psword"),
                            payInfo.config.name, serialLength, passwordLength);
                    DialogHolder.show(activity, message, 2000);
                    return false;
                }
            }
        }
        return true;
    }
}
