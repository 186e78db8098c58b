/*
 * Shows a loading dialog while the help dialog's web view loads a page and removes it once loading
 * finishes. It keeps the dialog in the fragment's loadingDialog field.
 */
package cn.m4399.recharge.ui.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.utils.common.FtnnRes;

import com.ralledor.redwolf.LoadingDialog;

class HelpWebViewClient extends WebViewClient {

	final FtnnHelpWebDialog dialog;

	HelpWebViewClient(FtnnHelpWebDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	// Here is url loading finished.
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (dialog.loadingDialog != null) {
			dialog.loadingDialog.dismiss();
			// Resetting the field to null lets the next onPageStarted create a new dialog.
			dialog.loadingDialog = null;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		String message = FtnnRes.RStringStr("m4399_rec_on_opening_web");
		// One dialog at a time; onPageFinished dismisses it.
		if (dialog.loadingDialog == null) {
			dialog.loadingDialog = LoadingDialog.create(dialog.getActivity(), message);
		}
	}
}
