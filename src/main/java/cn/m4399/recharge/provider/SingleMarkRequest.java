/*
 * Posts the given request parameters to a mark endpoint and reduces the JSON reply to one
 * MarkCallback.onResult call with a code. submitMark starts the request, and each call builds a
 * new AsyncHttpClient, so concurrent submits do not share a client. Network failures and error
 * bodies report code 5004 with the no-network message, the same as an unrecognised success reply,
 * so callers cannot tell these apart by code.
 */
package cn.m4399.recharge.provider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.apache.http.Header;
import org.json.JSONObject;

public class SingleMarkRequest {
    /**
     * Each handled reply calls the callback without a null check, so it must be non-null.
     */
    MarkCallback callback;

    private String loadingMessage;
    private RequestParams params;

    public SingleMarkRequest(RequestParams params, MarkCallback callback) {
        this.callback = callback;
        this.params = params;
    }

    private void requestMark() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://m.api.example/openapi/pay-singleMark.html";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("requestImp, onFailure: [ statusCode="
                        + statusCode + ", responseString=" + responseString
                        + "]");
                // Any failure, whatever its status code, reports 5004.
                callback.onResult(false, 5004,
                        FtnnRes.RStringStr("m4399_rec_result_no_network"),
                        null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("requestImp, onFailure: [ statusCode="
                        + statusCode + ", errorResponse=" + errorResponse
                        + "]");
                callback.onResult(false, 5004,
                        FtnnRes.RStringStr("m4399_rec_result_no_network"),
                        null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("requestImp, onSuccess: [ statusCode="
                        + statusCode + ", response=" + response + "]");

                if (response != null) {
                    // optInt gives 0 for a missing or non-numeric code, which falls through to the
                    // 5004 report.
                    int code = response.optInt("code");
                    String info = response.optString("message");

                    // Only server code 100 counts as success, and it reports the HTTP status
                    // rather than 100. Codes 32 and 33 map to 5007. Any other code, or a null
                    // body, reports 5004 with the no-network message, as the failures do.
                    if (100 == code) {
                        callback.onResult(true, statusCode, info, null);
                        return;
                    } else if (32 == code || 33 == code) {
                        callback.onResult(false, 5007,
                                info, null);
                        return;
                    }
                }
                callback.onResult(false, 5004,
                        FtnnRes.RStringStr("m4399_rec_result_no_network"),
                        null);
            }
        });
    }

    /**
     * Each call sends a new request with the same params; nothing stops two submits from running
     * at once.
     */
    public void submitMark(String message) {
        this.loadingMessage = message;
        requestMark();
    }

    /**
     * Codes this class reports are the HTTP status on success, 5007, and 5004.
     */
    public interface MarkCallback {

        /**
         * Reports one outcome. SingleMarkRequest always passes null for data.
         */
        void onResult(boolean isSuccessful, int code, String message, Object data);
    }
}
