package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONObject;

/**
 * Order request for web payments; the reply is reduced to the pay page URL ("url").
 */
public class WebPayRequest extends ApiRequest {

    public WebPayRequest(RequestParams params) {
        super(getApiUrl(), params);
    }

    @Override
    public void onResult(boolean isRequestSuccess, int state) {
        FtnnLog.v("WebPayRequest, onResult: " + isRequestSuccess + ", " + state);
    }

    @Override
    public Object parse(JSONObject result) {
        return result.optString("url");
    }
}
