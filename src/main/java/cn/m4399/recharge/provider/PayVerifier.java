/*
 * Drives one payment request to the gateway and turns its reply into a ResultCallback call. start
 * posts the request through OrderHandler, whose success path comes back to handleResult; a success
 * reply is accepted only after its uid matches the stored uid, or sets it if none is stored. A
 * "request_unusual" reply can open a captcha dialog: requestCaptcha loads the image, the confirm
 * button posts the typed code to checkCaptcha, and a pass in CaptchaCheckHandler resends the pay
 * request. Both captcha requests share one PersistentCookieStore, so they carry the same cookies.
 */
package cn.m4399.recharge.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.m4399.recharge.control.request.ApiRequest;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.OrderManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.CaptchaDialog;
import cn.m4399.recharge.ui.widget.DialogHolder;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import com.ralledor.redwolf.LoadingDialog;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 支付请求的处理，包括 uid 校验和图形验证码验证。
 */
public class PayVerifier {

    /* 使用不带消息的 Loading */
    final static int MODE_NO_LOADING = 0x02;
    /* 需要输入验证码 */
    final static int MODE_NEEDS_CAPTCHA = 0x04;

    Context mContext;
    String loadingMessage;

    /* 请求模式，由 MODE_* 标志组合 */
    int mode;

    /**
     * Created by OrderHandler.onStart and dismissed by its onFinish; null when loading is
     * disabled.
     */
    LoadingDialog loadingDialog;
    /**
     * Built on the first captcha prompt and reused afterwards; the captcha image callbacks assume
     * it already exists.
     */
    CaptchaDialog captchaDialog;

    private ResultCallback callback;
    private ApiRequest payRequest;
    private PersistentCookieStore cookieStore;

    public PayVerifier(Context context, ApiRequest request, final ResultCallback callback) {
        mContext = context;
        payRequest = request;
        this.callback = callback;

        cookieStore = new PersistentCookieStore(mContext);
    }

    /**
     * The file the uid is kept in: external storage when it is writable there, else the app's
     * private cache.
     */
    public static File uidFile(Context context) {
        File file = FtnnIOUtils.getExternalFile(PayCONST.CONSOLE_UID_FILE);
        // The external file is used only if it already exists and is writable.
        if (file != null && file.exists() && file.canWrite()) {
            return file;
        }
        return FtnnIOUtils.getCacheFile(context, PayCONST.CONSOLE_UID_FILE);
    }

    private void saveUid(String uid) {
        // The in-memory uid is updated before the file, so the session keeps the uid even when the
        // write fails; the write result is only logged.
        OrderManager.getInstance().setUid(uid);

        boolean saved = FtnnIOUtils.writeFile(uidFile(mContext), uid);

        FtnnLog.v("Write uid success?:  " + saved);
    }

    // Check if the captcha is correct
    final void checkCaptcha(String idCode) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("uid", OrderManager.getInstance().getUid());
        params.put("token", "");
        params.put("captcha", idCode);
        FtnnLog.v("checkIdCode params: " + params);

        // Uses the same cookie store as requestCaptcha, so the check is sent with the cookies that
        // the image request received.
        client.setCookieStore(cookieStore);
        client.post("https://m.payment.example/pay/sdk_pay_notify.php?ac=checkcap", params, new CaptchaCheckHandler(this));
    }

    final void showToast(String msg) {
        DialogHolder.showToast(mContext, getString(msg), 2000);
    }

    final String getString(String name) {
        return FtnnRes.RStringStr(name);
    }

    private void showCaptchaDialog() {
        if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(mContext);
        }

        // The listeners are reset on each call, replacing those from an earlier prompt on the
        // reused dialog.
        captchaDialog.setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });

        captchaDialog.setOnConfirmListener(new CaptchaDialog.ConfirmListener() {
            @Override
            public void onConfirmClicked(String s) {
                checkCaptcha(s);
            }
        });

        captchaDialog.show();

        // The image is fetched after show, so the dialog is already visible while it loads.
        requestCaptcha();
    }

    // Request a new captcha image
    final void requestCaptcha() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);

        // BinaryHttpResponseHandler sends responses with any other content type to onFailure.
        final String[] allowedContentTypes = new String[]{"image/png", "image/jpeg"};
        client.post("https://m.payment.example/pay/sdk_pay_notify.php?ac=captcha", new BinaryHttpResponseHandler(allowedContentTypes) {

            @Override
            public void onStart() {
                FtnnLog.v("requestCaptcha, onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                FtnnLog.v("requestCaptcha, onSuccess: [ statusCode=" + statusCode + ", binaryData.size=" + binaryData.length + "]");
                // Set the captcha image
                boolean hasImage = false;

                Bitmap image = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                if (image != null) {
                    captchaDialog.setCaptchaImage(image);
                    hasImage = true;
                }

                // Bytes that BitmapFactory cannot decode are treated like a network failure, with
                // a toast plus the dialog's error text.
                if (!hasImage) {
                    showToast("m4399_rec_id_fail_no_network");
                    onCaptchaFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                FtnnLog.v("requestCaptcha2, onFailure: [ statusCode=" + statusCode + ", error=" + error + "]");

                showToast("m4399_rec_id_fail_no_network");
                onCaptchaFailed();
            }

            @Override
            public void onFinish() {
                FtnnLog.v("requestCaptcha, onFinish");

                // Allow the captcha to be refreshed again
                captchaDialog.setRefreshing(false);
            }
        });
    }

    // Callback after captcha has passed successfully
    final void onCaptchaPassed() {
        captchaDialog.dismiss();
        // Resends the original pay request; its reply returns to handleResult, so a second unusual
        // status can prompt for a captcha again.
        requestPay();
    }

    // Callback after captcha has not passed successfully
    final void onCaptchaFailed() {
        captchaDialog.setErrorVisibility(View.VISIBLE);
    }

    private void requestPay() {
        AsyncHttpClient client = new AsyncHttpClient();
        FtnnLog.v("requestImpl params: {" + payRequest.getUrl() + "; " + payRequest.getParams() + "}");
        client.post(payRequest.getUrl(), payRequest.getParams(), new OrderHandler(this));
    }

    final void fail(int code, String msg) {
        // Both the request object and the callback learn the failure code; the callback also gets
        // the message and no data.
        payRequest.onResult(false, code);
        callback.onResult(false, code, msg, null);
    }

    private boolean verifyUid(JSONObject response) {
        String ssoUid = OrderManager.getInstance().getUid();
        // Example: a stored uid that is empty with a reply uid of "42" saves "42" and passes. A
        // stored "42" with a reply of "7" fails with 5002, and a reply without a uid fails with
        // 5001.
        if (!response.isNull("uid") && !StringUtils.isEmpty(response.optString("uid"))) {
            String cfUid = response.optString("uid");
            FtnnLog.v(ssoUid + ": " + cfUid);
            if (StringUtils.isEmpty(ssoUid)) {
                saveUid(cfUid);
            } else {
                if (ssoUid.equals(cfUid)) {
                    return true;
                } else {
                    fail(5002, PayResult.resolveMessage(5002));
                    return false;
                }
            }
        } else {
            // UID does not exist in response
            fail(5001, PayResult.resolveMessage(5001));
            return false;
        }
        return true;
    }

    // Check the result respond from the gateway after onRequestSuccess
    final void handleResult(final JSONObject response) {
        String status = response.optString("stat");

        if ("success".equals(status)) {
            if (!verifyUid(response)) {
                // Uid may be impostored or not exist any longer; verifyUid has reported it
                return;
            }
            // The result with success status: hand the parsed result to the callback
            callback.onResult(true, 0, null, payRequest.parse(response));
            return;
        }

        String msg = response.optString("msg");
        FtnnLog.d("onRequestSuccess, but get abnormal result: " + msg);

        if ("error".equals(status)) {
            fail(3009, msg);
            return;
        }

        // This status opens the captcha dialog only when the MODE_NEEDS_CAPTCHA bit is clear in
        // mode; with the bit set, it falls through to the generic 3009 failure.
        if ("request_unusual".equals(status)) {
            if (!needCaptcha(mode)) {
                showCaptchaDialog();
                return;
            }
        }

        if ("mark_repeat".equals(status)) {
            fail(5006, msg);
            return;
        }

        // This status, like any other status not matched above, reaches the generic 3009 failure
        // carrying the server's message.
        if ("error_exceed_limits_sms".equals(status)) {

        }

        // Unknown error
        fail(3009, msg);
    }

    final boolean isNoLoading(int mode) {
        // This is a bit test on mode: 0x06 contains the MODE_NO_LOADING bit, so it returns true,
        // while 0x04 returns false.
        return ((mode & PayVerifier.MODE_NO_LOADING) == PayVerifier.MODE_NO_LOADING);
    }

    private boolean needCaptcha(int mode) {
        return ((mode & PayVerifier.MODE_NEEDS_CAPTCHA) == PayVerifier.MODE_NEEDS_CAPTCHA);
    }

    public void start(String message) {
        // Stored before the request so OrderHandler.onStart can show it in the loading dialog.
        loadingMessage = message;
        requestPay();
    }
}
