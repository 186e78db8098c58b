/*
 * Turns each overridden outcome of the ac=offcall notify request into one call of
 * handleOrderResult. A JSON object reply is passed on. An array reply, a plain-text reply or any
 * failure passes null, so the caller gets one result per request either way.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the ac=offcall notify request; a JSON object goes to handleOrderResult, anything else as
 * null.
 */
class ConsoleNotifyHandler extends JsonHttpResponseHandler {
    final WebPayImpl impl;

    ConsoleNotifyHandler(WebPayImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        FtnnLog.v("ConsoleNotifyHandler, onSuccess: " + response);
        // The object is passed on as received; checking its fields is left to handleOrderResult.
        impl.handleOrderResult(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // An array reply counts as no usable answer, the same as a failure.
        impl.handleOrderResult(null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        impl.handleOrderResult(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Only the status code is logged; the error body is not passed on, even when it is JSON.
        FtnnLog.v("ConsoleNotifyHandler, onFailure: " + statusCode);
        impl.handleOrderResult(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        impl.handleOrderResult(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        FtnnLog.v("ConsoleNotifyHandler, onFailure: " + statusCode + ", " + responseString);
        impl.handleOrderResult(null);
    }
}
