/*
 * Receives the JSON reply to a pay request sent by PayVerifier.requestPay and wraps it in the
 * verifier's loading dialog. The dialog opens in onStart and closes in onFinish, and both steps
 * are skipped when the verifier's mode has MODE_NO_LOADING set. The dialog is stored on the
 * verifier so onFinish can reach it. A non-null body goes to PayVerifier.handleResult, while both
 * failure callbacks and a null body are reported through PayVerifier.fail with code 3002.
 */
package cn.m4399.recharge.provider;

import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.ralledor.redwolf.LoadingDialog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 处理充值订单的响应。
 */
class OrderHandler extends JsonHttpResponseHandler {

    final PayVerifier owner;

    OrderHandler(PayVerifier ver) {
        owner = ver;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Request with loading by default
        if (!owner.isNoLoading(owner.mode))
            owner.loadingDialog = LoadingDialog.show(owner.mContext,
                    owner.loadingMessage);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        FtnnLog.v("requestImp, onFailure: [ statusCode=" + statusCode
                + ", responseString=" + responseString + "]");
        // Both failure overloads report the same way, code 3002 with the no-network text, whether
        // the error body arrived as a string or as JSON.
        owner.fail(3002,
                FtnnRes.RStringStr("m4399_rec_result_no_network"));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        FtnnLog.v("requestImp, onFailure: [ statusCode=" + statusCode
                + ", errorResponse=" + errorResponse + "]");
        owner.fail(3002,
                FtnnRes.RStringStr("m4399_rec_result_no_network"));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        FtnnLog.v("requestImp, onSuccess: [ statusCode=" + statusCode
                + ", response=" + response + "]");

        if (response != null) {
            owner.handleResult(response);
        } else {
            // The result is null: fail ugly
            owner.fail(3002, "");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The null check is needed because the dialog is only created in onStart when loading is
        // enabled.
        if (!owner.isNoLoading(owner.mode) && owner.loadingDialog != null)
            owner.loadingDialog.dismiss();
    }
}
