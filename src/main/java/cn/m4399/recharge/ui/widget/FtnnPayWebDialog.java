/*
 * Hosts a pay web page, given as a URL argument, in a full-screen dialog fragment and reports
 * outcomes through a PayWebCallback. newInstance stores the card-type flag and the URL in the
 * arguments, and onCreate reads the flag back. onCreateView then builds the loading dialog, starts
 * the load and installs a back-key handler, in that order. PayWebViewClient and PayKeyListener
 * read and change the package-private fields finished, cardType, loadingDialog and callback while
 * pages load. The web client calls callback without a null check, so setCallback must be called
 * before a result URL loads.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.m4399.recharge.model.callbacks.PayWebCallback;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import com.ralledor.redwolf.LoadingDialog;

/**
 * A dialog to host web page for pay.
 */
public class FtnnPayWebDialog extends DialogFragment {

	/* Keys in arguments. */
	public static final String KEY_TYPE = "card_type";
	private static final String KEY_URL = "url";

	/* Whether the page has been closed. */
	boolean finished = false;

	/**
	 * Read from the arguments in onCreate. When true, the dialog cannot be cancelled, the web view
	 * stays hidden after loading, and the loading text becomes the recharging message.
	 */
	boolean cardType;

	private View rootView;
	LoadingDialog loadingDialog;
	PayWebCallback callback;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void setupWebView() {
		WebView mWebView = (WebView) rootView.findViewById(FtnnRes.RId("pay_webview"));

		// js
		WebSettings setting = mWebView.getSettings();
		// support javascript
		setting.setJavaScriptEnabled(true);
		// support zoom
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);

		mWebView.setWebViewClient(new PayWebViewClient(this));

		// This stays hidden until PayWebViewClient.onPageFinished makes it visible, which it only
		// does when cardType is false.
		mWebView.setVisibility(View.INVISIBLE);
		// getArguments() is dereferenced directly, so the fragment must be built through
		// newInstance, which always sets the arguments.
		mWebView.loadUrl(getArguments().getString(KEY_URL));
	}

	public static FtnnPayWebDialog newInstance(boolean cardType, String url) {
		Bundle args = new Bundle();
		args.putBoolean(KEY_TYPE, cardType);
		args.putString(KEY_URL, url);
		FtnnPayWebDialog dialog = new FtnnPayWebDialog();
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Create loading dialog.
	 */
	private void showLoading() {
		// change loading dialog message by type, really prompt text, not id.
		String message = FtnnRes.RStringStr("m4399_rec_on_opening_web");
		if (cardType) {
			message = FtnnRes.RStringStr("m4399_rec_on_recharging");
		}
		// This is only constructed here. PayWebViewClient shows it when an ordinary page starts
		// loading and it is not already showing, and hides it when a page finishes.
		loadingDialog = new LoadingDialog(getActivity(), message);
	}

	/**
	 * Delegates to {@link StringUtils#hasKeyword(String, String)}.
	 */
	final boolean hasKeyword(final String content, final String keyword) {
		return StringUtils.hasKeyword(content, keyword);
	}

	/**
	 * Set callback, to receive pay result.
	 * @param callback
	 */
	public void setCallback(PayWebCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Clearing the field after dismissing stops PayWebViewClient from showing the dialog
		// again, since its show call requires a non-null loadingDialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		cardType = getArguments().getBoolean(KEY_TYPE);
		if (cardType) {
			// Prevent canceling the dialog.
			this.setCancelable(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_web"), container, false);
		// showLoading runs before setupWebView so that loadingDialog exists by the time the web
		// client's page callbacks start using it.
		showLoading();
		setupWebView();
		// listener of back key.
		getDialog().setOnKeyListener(new PayKeyListener(this));

		return rootView;
	}
}
