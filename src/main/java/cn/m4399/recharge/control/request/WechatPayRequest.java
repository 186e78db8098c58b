package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONObject;

/**
 * Order request for WeChat H5; the reply ("order", "url") is handed on as the JSONObject.
 */
public class WechatPayRequest extends ApiRequest {

    public WechatPayRequest(RequestParams params) {
        super(getApiUrl(), params);
    }

    @Override
    public void onResult(boolean isRequestSuccess, int state) {
        FtnnLog.v("WechatPayRequest, onResult: " + isRequestSuccess + ", " + state);
    }

    @Override
    public Object parse(JSONObject result) {
        return result;
    }
}
