/*
 * Base of the web payments. pay verifies the order. requestOrder sends a WebPayRequest whose reply
 * goes to OrderCallback, which opens the pay page with WebPayCallback. Page events then come back
 * to handleConsoleCaptureUrl or handleOnlineCaptureUrl, whose HTTP handlers report the outcome.
 * handleOrderResult maps a signed server reply to a result code, and handleResponse is left to
 * each subclass.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.control.request.WebPayRequest;
import cn.m4399.recharge.control.strategy.pay.DefaultStrategy;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.callbacks.PayWebCallback;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayVerifier;
import cn.m4399.recharge.provider.ResultCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Base of the web payments.
 */
public abstract class WebPayImpl extends BasePayment {
    /**
     * Package-visible, so WebPayCallback and NormalWebPayImpl reach the same instance;
     * GlassWebPayImpl hides it with its own field.
     */
    PayWebCallback payCallback = new WebPayCallback(this);

    public WebPayImpl(FragmentActivity act, int cardId) {
        super(act, cardId);
        strategy = new DefaultStrategy();
    }

    protected abstract void handleResponse(String response, JSONObject json);

    @Override
    public boolean pay(OrderManager order, PayCallback callback) {
        // A true result from BasePayment.pay ends the call before verifyOrder. Either way the call
        // returns true.
        if (super.pay(order, callback)) return true;

        verifyOrder(order);

        return true;
    }

    final void notifyCancelled() {
        // Ends the payment with code 3003 and the message that PayResult resolves for it.
        notifyPayFinished(new PayResult(mId, 3003, PayResult.resolveMessage(3003), payOrder, null));
    }

    protected void showPayWebDialog(int id, String url) {
        // Whether the card id is in PayCONST.CARD_SET is passed as the dialog's first argument.
        FtnnPayWebDialog dialog = FtnnPayWebDialog.newInstance(PayCONST.CARD_SET.contains(id),
                url);
        dialog.setCallback(payCallback);
        dialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    @Override
    protected void requestOrder() {

        //construct the request body
        RequestParams params = buildRequestParams(String.valueOf(mId));

        WebPayRequest request = new WebPayRequest(params);
        ResultCallback callback = new OrderCallback(this);

        new PayVerifier(activity, request, callback).start(FtnnRes.RStringStr("m4399_rec_on_processing"));
    }

    private String URLEncode(String raw) {
        try {
            // UTF-8 must be supported by every Java platform, so the catch is not reached in
            // practice. If it were, the raw text would be returned unencoded.
            return URLEncoder.encode(raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FtnnLog.wtf(e.getMessage());
        }
        return raw;
    }

    void handleOrderResult(JSONObject json) {

        // Starts at 5005, which stays as the result when stat is "success" but there is no sign,
        // or the sign does not split into exactly three parts.
        int rightState = 5005;
        if (null == json)
            rightState = 7001;
        else if (json.isNull("stat") || !"success".equals(json.optString("stat")))
            rightState = 5004;
            // The signature from server
        else if (!json.isNull("sign")) {
            // The decoded sign is split on a literal "|". String.split drops trailing empty parts,
            // so "a|b|" gives two parts and the code stays 5005.
            String[] resp = SignUtils.nativeDecode(json.optString("sign")).split("\\|");

            if (resp.length == 3) {
                FtnnLog.v("WebPayImpl: " + Arrays.toString(resp));
                // For example, a sign that decodes to "x|y|1" gives 5003, and "x|y|0" gives 5004.
                rightState = "1".equals(resp[2]) ? 5003 : 5004;
            }
        }

        PayResult result = new PayResult(mId, rightState,
                getErrorMessage(rightState), payOrder, null);

        // The first flag set is used for 5003, for any id outside CARD_SET, and for id 222. Only a
        // non-5003 code for a CARD_SET id other than 222 gets the second set.
        if (rightState == 5003 || !PayCONST.CARD_SET.contains(mId) || mId == 222) {
            finishPay(result, false, true);
        } else {
            finishPay(result, true, false);
        }
    }

    final void handleConsoleCaptureUrl(String url) {
        FtnnLog.v("WebPayImpl, onConsoleCaptureAcDisplayUrl: " + url);

        // The order number, a "|" separator and the user id are encoded by SignUtils, then
        // URL-encoded because the value is placed in the query string. ConsoleNotifyHandler
        // handles the reply.
        new AsyncHttpClient().get("https://payment.example/pay/sdk_pay_notify.php?ac=offcall&sign=" + URLEncode(SignUtils.nativeEncode(new String[]{payOrder, "|", OrderManager.getInstance().getUid()})), new ConsoleNotifyHandler(this));
    }

    final void handleOnlineCaptureUrl(String url) {
        FtnnLog.v("WebPayImpl, onOnlineCaptureAcDisplayUrl: " + url);

        // The captured url is fetched as is; OnlineCaptureHandler also gets the url.
        new AsyncHttpClient().get(url, new OnlineCaptureHandler(this, url));
    }
}
