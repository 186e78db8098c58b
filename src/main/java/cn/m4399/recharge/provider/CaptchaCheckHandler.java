/*
 * Receives the JSON reply to a captcha check posted by PayVerifier.checkCaptcha and reports back
 * to that verifier. A reply whose "stat" field is "success" calls onCaptchaPassed, which dismisses
 * the dialog and resends the pay request. Any other reply calls onCaptchaFailed to show the
 * dialog's error, while both failure callbacks and a null body only show the no-network toast.
 */
package cn.m4399.recharge.provider;

import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 处理验证码检验的结果。
 */
class CaptchaCheckHandler extends JsonHttpResponseHandler {

    /**
     * Verifier whose dialog and toast this handler drives; set once in the constructor.
     */
    final PayVerifier owner;

    CaptchaCheckHandler(PayVerifier payVerifier) {
        owner = payVerifier;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        owner.showToast("m4399_rec_id_fail_no_network");
        FtnnLog.v("checkIdCode, onFailure: [ statusCode=" + statusCode
                + ", responseString=" + responseString + "]");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        owner.showToast("m4399_rec_id_fail_no_network");
        FtnnLog.v("checkIdCode, onFailure: [ statusCode=" + statusCode
                + ", errorResponse=" + errorResponse + "]");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        FtnnLog.v("checkIdCode, onSuccess: [ statusCode=" + statusCode
                + ", response=" + response + "]");

        if (response != null) {
            // optString yields an empty string when "stat" is absent, so a reply without it counts
            // as a failed captcha, not a network error.
            if (response.optString("stat").equals("success")) {
                owner.onCaptchaPassed();
            } else {
                owner.onCaptchaFailed();
            }
        } else {
            owner.showToast("m4399_rec_id_fail_no_network");
        }

    }
}
