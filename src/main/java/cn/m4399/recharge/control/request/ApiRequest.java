/*
 * Base for API calls: a subclass passes its url and RequestParams to the package-private
 * constructor. It then implements parse to turn the JSON reply into an object and onResult to
 * receive the success flag and state.
 */
package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 接口请求
 * <p/>
 * 解析参数，解析数据
 */

public abstract class ApiRequest {

    private String url;
    private RequestParams params;

    ApiRequest(String url, RequestParams params) {
        this.url = url;
        this.params = params;
    }

    /**
     * 接口请求地址
     */
    static String getApiUrl() {
        return "https://m.pay.example/pay/sdk_pay_notify.php?ac=offapi";
    }

    public abstract void onResult(boolean isRequestSuccess, int state);

    public abstract Object parse(JSONObject result);

    public String getUrl() {
        return url;
    }

    public RequestParams getParams() {
        return params;
    }

}
