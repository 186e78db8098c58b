/*
 * Sends an order request to the API URL and keeps the reply JSON whole, so the caller reads its
 * fields itself.
 */
package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONObject;

/**
 * Order request whose reply is handed on as the JSONObject itself.
 */
public class PayRequest extends ApiRequest {

    public PayRequest(RequestParams params) {
        super(getApiUrl(), params);
    }

    @Override
    public void onResult(boolean isRequestSuccess, int state) {
        // Only logs; the outcome is not acted on here.
        FtnnLog.v("PayRequest, onResult: " + isRequestSuccess + ", " + state);
    }

    @Override
    public Object parse(JSONObject result) {
        return result;
    }
}
