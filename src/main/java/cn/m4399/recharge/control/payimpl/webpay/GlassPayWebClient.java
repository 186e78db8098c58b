package cn.m4399.recharge.control.payimpl.webpay;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.ralledor.redwolf.LoadingDialog;

class GlassPayWebClient extends WebViewClient {

    final GlassPayWebDialog dialog;

    GlassPayWebClient(GlassPayWebDialog _dialog) {
        dialog = _dialog;
    }

    private void finishPayPage(WebView webView) {
        // Stop loading page
        webView.stopLoading();
        // Dismiss the loading dialog
        if (dialog.loadingDialog != null) {
            dialog.loadingDialog.dismiss();
            // Nulling the field keeps onPageStarted from showing a fresh loading dialog once the
            // flow has ended.
            dialog.loadingDialog = null;
        }
        // Dismiss itself
        dialog.dismiss();
        dialog.finished = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // After a result has been reported, further page starts are stopped immediately so no
        // second callback fires.
        if (dialog.finished) {
            finishPayPage(view);
            return;
        }

        if (dialog.hasKeyword(url, "pay_info_display.php")) {
            dialog.payCallback
                    .onResult(4000, PayResult.resolveMessage(4000));
            finishPayPage(view);
            return;
        }

        String title = FtnnRes.RStringStr("m4399_rec_launching_wxapp");
        if (dialog.loadingDialog != null && !dialog.loadingDialog.isShowing()) {
            // Replaces the field with the shown instance so later dismissals target the visible
            // dialog.
            dialog.loadingDialog = LoadingDialog.show(dialog.getActivity(), title);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Start wechat pay.
        if (failingUrl.startsWith("weixin://")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(failingUrl));
            // Opens the URL through an implicit Intent that carries only the data URI, so the
            // system picks the app registered for the weixin scheme.
            dialog.startActivity(intent);
            // These two fields must be set together; onResume checks the flag and forwards the
            // stored URL.
            dialog.redirectUrl = failingUrl;
            dialog.redirectPending = true;
        } else {
            // Unknown error
            dialog.payCallback.onResult(7001,
                    FtnnRes.RStringStr("m4399_rec_wx_pay_failed_miss_protocol"));
            finishPayPage(view);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        new AlertDialog.Builder(view.getContext())
                .setTitle(FtnnRes.RStringStr("m4399_ope_ssl_error"))
                .setMessage(FtnnRes.RStringStr("m4399_ope_ssl_error_code") + error.getPrimaryError())
                .setPositiveButton(FtnnRes.RStringStr("m4399_ope_continue"),
                        new GlassPayProceedSslListener(this, handler))
                .setNegativeButton(FtnnRes.RStringStr("m4399_ope_cancel"),
                        new GlassPayCancelSslListener(this, handler))
                .create().show();
    }
}
