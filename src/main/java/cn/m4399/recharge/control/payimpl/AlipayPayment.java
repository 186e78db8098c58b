/*
 * Drives one Alipay payment. requestOrder asks the server for an order through PayVerifier, and
 * AlipayOrderCallback passes the reply to startPay. startPay signs the parameters and runs the SDK
 * call on a new thread through PayTaskRunnable. The raw result string comes back through mHandler
 * to AlipayResultHandler, which calls parsePayResult and then finishPay. payOrder is the state
 * shared along this path: the callback sets it and every result built afterwards reads it.
 */
package cn.m4399.recharge.control.payimpl;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.control.request.PayRequest;
import cn.m4399.recharge.control.strategy.pay.DefaultStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayVerifier;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AlipayPayment extends BasePayment {
    /**
     * Fallback text resource names keyed by SDK status code. parsePayResult uses them only when
     * the result carries no memo; codes absent here fall back to a generic failure name.
     */
    private static SparseArray messages = new SparseArray();

    static {
        messages.put(9000, "m4399_rec_result_success");
        messages.put(8000, "m4399_rec_result_inquriying_result");
        messages.put(4000, "m4399_rec_result_system_abnormal");
        messages.put(4001, "m4399_rec_result_error_data");
        messages.put(6001, "m4399_rec_result_user_canclled");
    }

    /**
     * 获取 handler
     */
    Handler mHandler = new Handler(new AlipayResultHandler(this));

    /**
     * mHandler is a field initializer, so its Handler binds to the Looper of the thread running
     * this constructor. Results are delivered there, so construction must happen on a thread that
     * has a Looper.
     */
    AlipayPayment(FragmentActivity act, int id) {
        super(act, id);
        strategy = new DefaultStrategy();
    }

    // 在子线程中调用支付宝 SDK 支付
    final void startPay(final JSONObject info) {
        String payInfo = buildPayParams(info);
        // PayTask.pay returns its result synchronously, so it runs off the calling thread, and the
        // result travels back through mHandler instead of a return value.
        Runnable payRunnable = new PayTaskRunnable(this, payInfo);

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 在网络返回的的数据的基础上，附加上签名，编码。
     */
    private String buildPayParams(JSONObject json) {
        // Appends the URL-encoded signature in quotes plus a fixed sign_type. Example: params
        // "a=1" with sign "x+y" becomes a=1&sign="x%2By"&sign_type="RSA".
        String infoHttp = json.optString("params");
        String sign = json.optString("sign");
        try {
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding were unavailable, the signature would be used unencoded.
            e.printStackTrace();
        }
        sign = "\"" + sign + "\"";
        sign = sign + "&sign_type=" + "\"RSA\"";
        infoHttp = infoHttp + "&sign=" + sign;
        return infoHttp;
    }

    // 解析支付结果，得到 PayResult
    final PayResult parsePayResult(String rawMessage) {
        // The status is the text between resultStatus={ and the next }, and the memo is the text
        // after };memo={. For resultStatus={6001};memo={} the memo is empty, so errorMessage comes
        // from messages.
        String resultStatus = StringUtils.extractSubstring(rawMessage, "resultStatus=\\{", "\\}");
        String errorMessage = StringUtils.extractSubstring(rawMessage, "\\};memo=\\{", "\\}");

        // 7020 is passed to str2Int as the default code. It has no entry in messages, so such a
        // result gets the generic failure text.
        int errorCode = StringUtils.str2Int(resultStatus, 7020);
        if (StringUtils.isEmpty(errorMessage)) {
            String value = (String) messages.get(errorCode, "m4399_rec_result_failed_pay_online");
            errorMessage = RStringStr(value);
        }

        return new PayResult(mId, errorCode, errorMessage, payOrder, null);
    }

    @Override
    public boolean pay(OrderManager manager, PayCallback callback) {
        // verifyOrder runs only when super.pay returns false; the method returns true in every
        // case.
        if (!super.pay(manager, callback)) {
            verifyOrder(manager);
        }
        return true;
    }

    @Override
    protected RequestParams buildRequestParams(String cardId) {
        RequestParams params = super.buildRequestParams(cardId);
        // Adds the game name from RechargeSettings as the body field, on top of the shared order
        // parameters.
        params.put("body", RechargeSettings.getSettings().getGameName());
        return params;
    }

    @Override
    protected void requestOrder() {
        // 创建订单的参数表
        RequestParams params = buildRequestParams(String.valueOf(mId));

        // 请求创建订单
        new PayVerifier(activity, new PayRequest(params),
                        new AlipayOrderCallback(this) // 请求订单完成，开始支付。
        ).start(RStringStr("m4399_rec_on_processing"));
    }
}
