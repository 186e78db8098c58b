/*
 * Drives the general pay WebView inside NormalPayWebDialog. Unlike the other clients, it reuses
 * one LoadingDialog: it shows it on each page start and hides it when a page finishes, which is
 * also when the WebView becomes visible. pay_info_display.php reports 4000, a URL containing
 * ac=display goes to onUrlReached, and a load error reports 7001. All three cases end in
 * finishPayPage, which stops loading, closes the dialogs and sets finished. SSL errors raise a
 * two-button dialog that shares the error's handler.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

class NormalPayWebClient extends WebViewClient {

    final NormalPayWebDialog dialog;

    NormalPayWebClient(NormalPayWebDialog _dialog) {
        dialog = _dialog;
    }

    private void finishPayPage(WebView webView) {
        // Stop loading page
        webView.stopLoading();
        // Dismiss the loading dialog
        if (dialog.loadingDialog != null && dialog.loadingDialog.isShowing()) {
            dialog.loadingDialog.dismiss();
            dialog.loadingDialog = null;
        }
        // Dismiss itself
        dialog.dismiss();
        dialog.finished = true;
    }

    // Finish loading page and resume webview.
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The WebView starts invisible and is revealed only after a page completes, so half-loaded
        // pages stay behind the loading dialog.
        view.setVisibility(View.VISIBLE);
        if (dialog.loadingDialog != null)
            dialog.loadingDialog.hide();
        view.requestFocus();
    }

    // Start loading page and show the loading dialog.
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        FtnnLog.v("onPageStarted: " + String.valueOf(url));
        // Once finished, any further page start is stopped at once and no second callback fires.
        if (dialog.finished) {
            finishPayPage(view);
            return;
        }

        // Order matters: pay_info_display.php is checked before ac=display, so a URL containing
        // both reports 4000.
        if (dialog.hasKeyword(url, "pay_info_display.php")) {
            dialog.payCallback
                    .onResult(4000, PayResult.resolveMessage(4000));
            finishPayPage(view);
        } else if (dialog.hasKeyword(url, "ac=display")) {
            dialog.payCallback.onUrlReached(url);
            finishPayPage(view);
        } else {
            // No null check is needed here: loadingDialog is set in onCreateView and is nulled
            // only by finishPayPage, which also sets finished, and that returns earlier in this
            // method.
            dialog.loadingDialog.show();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Unknown error
        dialog.payCallback.onResult(7001, FtnnRes.RStringStr("m4399_rec_result_error_load_wap"));
        finishPayPage(view);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        new AlertDialog.Builder(view.getContext())
                .setTitle(FtnnRes.RStringStr("m4399_ope_ssl_error"))
                .setMessage(FtnnRes.RStringStr("m4399_ope_ssl_error_code") + error.getPrimaryError())
                .setPositiveButton(FtnnRes.RStringStr("m4399_ope_continue"),
                        new NormalPayProceedSslListener(this, handler))
                .setNegativeButton(FtnnRes.RStringStr("m4399_ope_cancel"),
                        new NormalPayCancelSslListener(this, handler))
                .create().show();
    }
}
