package cn.m4399.recharge.control.payimpl.webpay;

import com.loopj.android.http.TextHttpResponseHandler;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the captured ac=display URL; the raw body and its JSON (null if it is none) go to
 * handleResponse. A failed request gives an empty body and no JSON.
 */
class OnlineCaptureHandler extends TextHttpResponseHandler {
    final WebPayImpl impl;
    final String url;

    OnlineCaptureHandler(WebPayImpl impl, String url) {
        this.impl = impl;
        this.url = url;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        FtnnLog.v("OnlineCaptureHandler, " + url + ": " + responseString);
        JSONObject json = null;
        try {
            json = new JSONObject(responseString);
        } catch (JSONException e) {
            FtnnLog.v("OnlineCaptureHandler, not JSON: " + e.getMessage());
        } catch (NullPointerException e) {
            FtnnLog.v("OnlineCaptureHandler, empty body");
        }
        impl.handleResponse(responseString == null ? "" : responseString, json);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        FtnnLog.v("OnlineCaptureHandler, onFailure: " + statusCode + ", " + throwable);
        impl.handleResponse(responseString == null ? "" : responseString, null);
    }
}
