/*
 * Shows a fixed help page in a full-screen dialog fragment with no title. onCreate sets the style.
 * onCreateView then inflates the page layout and configures its web view before returning it. A
 * HelpWebViewClient receives this fragment and creates and dismisses the shared loadingDialog
 * field as pages start and finish.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.m4399.recharge.utils.common.FtnnRes;

import com.ralledor.redwolf.LoadingDialog;

/**
 * Dialog showing the pay help page.
 */
public class FtnnHelpWebDialog extends DialogFragment {

	private View rootView;
	LoadingDialog loadingDialog;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void setupWebView() {
		// This must run after rootView is assigned in onCreateView, because findViewById is called
		// on it.
		WebView mWebView = (WebView) rootView.findViewById(FtnnRes.RId("pay_webview"));
		WebSettings setting = mWebView.getSettings();
		// support javascript
		setting.setJavaScriptEnabled(true);
		// support zoom
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new HelpWebViewClient(this));
		mWebView.loadUrl("http://pay-help.example/help/article-pay");
	}

	public static FtnnHelpWebDialog newInstance() {
		return new FtnnHelpWebDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_web"), container, false);
		setupWebView();
		return rootView;
	}
}
