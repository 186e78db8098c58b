/*
 * Drives the card-pay WebView inside CardlPayWebDialog by reacting to page starts and load errors.
 * Each starting URL is matched by keyword. pay_info_display.php reports result 4000, a URL
 * containing ac=display goes to onUrlReached, and anything else keeps a loading dialog up. Both
 * matched cases and any load error end in finishPayPage, which stops loading, drops the loading
 * dialog, dismisses the fragment and sets its finished flag. SSL errors raise a two-button dialog
 * that shares the error's handler.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.ralledor.redwolf.LoadingDialog;

class CardlPayWebClient extends WebViewClient {

    final CardlPayWebDialog dialog;

    CardlPayWebClient(CardlPayWebDialog _dialog) {
        dialog = _dialog;
    }

    private void finishPayPage(WebView webView) {
        // Stop loading page
        webView.stopLoading();
        // Dismiss the loading dialog
        if (dialog.loadingDialog != null) {
            dialog.loadingDialog.dismiss();
            // Nulling the field means onPageStarted's non-null check will not show a new loading
            // dialog after the page is finished.
            dialog.loadingDialog = null;
        }
        // Dismiss itself
        dialog.dismiss();
        dialog.finished = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        FtnnLog.v("onPageStarted: " + String.valueOf(url));
        // Once a result has been delivered, any further page start, such as a trailing redirect,
        // is stopped at once so the callback never fires twice.
        if (dialog.finished) {
            finishPayPage(view);
            return;
        }

        // Order matters: the pay_info_display.php check runs first, so a URL that also contains
        // ac=display reports 4000 rather than onUrlReached.
        if (dialog.hasKeyword(url, "pay_info_display.php")) {
            dialog.payWebCallback
                    .onResult(4000, PayResult.resolveMessage(4000));
        } else if (!dialog.hasKeyword(url, "ac=display")) {
            String title = FtnnRes.RStringStr("m4399_rec_on_recharging");
            if (dialog.loadingDialog != null && !dialog.loadingDialog.isShowing()) {
                // Replaces the field with the newly shown instance, so finishPayPage and
                // onDestroyView dismiss that one.
                dialog.loadingDialog = LoadingDialog.show(dialog.getActivity(), title);
            }
            return;
        } else {
            dialog.payWebCallback.onUrlReached(url);
        }

        finishPayPage(view);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Unknown error
        dialog.payWebCallback.onResult(7001,
                FtnnRes.RStringStr("m4399_rec_result_failed_pay_online"));
        finishPayPage(view);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        new AlertDialog.Builder(view.getContext())
                .setTitle(FtnnRes.RStringStr("m4399_ope_ssl_error"))
                .setMessage(FtnnRes.RStringStr("m4399_ope_ssl_error_code") + error.getPrimaryError())
                .setPositiveButton(FtnnRes.RStringStr("m4399_ope_continue"),
                        new CardlPayProceedSslListener(this, handler))
                .setNegativeButton(FtnnRes.RStringStr("m4399_ope_cancel"),
                        new CardlPayCancelSslListener(this, handler))
                .create().show();
    }
}
