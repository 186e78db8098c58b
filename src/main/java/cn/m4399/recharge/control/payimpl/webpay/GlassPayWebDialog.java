/*
 * Hosts the WeChat pay WebView as a full-screen, non-cancelable dialog fragment. Callers create it
 * with newInstance(url) and then setPayCallback before showing it. onCreateView loads the URL with
 * a Referer header through GlassPayWebClient. That client may launch WeChat and set redirectUrl
 * and redirectPending; the next onResume, typically when the user comes back, dismisses the
 * fragment and hands the URL to onUrlReached. finished and loadingDialog are shared with the
 * client, which also reports 4000 or 7001 results directly.
 */
package cn.m4399.recharge.control.payimpl.webpay;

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

import java.util.HashMap;
import java.util.Map;

public class GlassPayWebDialog extends DialogFragment {
    boolean finished = false;
    PayWebCallback payCallback;
    LoadingDialog loadingDialog;

    String redirectUrl;
    boolean redirectPending;
    private View contentView;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void loadPayPage() {
        WebView webView = contentView.findViewById(FtnnRes.RId("pay_webview"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new GlassPayWebClient(this));
        webView.setVisibility(View.INVISIBLE);

        // These headers go with this initial request only; later navigations inside the WebView
        // are not given them here.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "http://pay.shop.example");
        webView.loadUrl(getArguments().getString("url"), extraHeaders);
    }

    final boolean hasKeyword(String url, String keyword) {
        return StringUtils.hasKeyword(url, keyword);
    }

    /**
     * Storing the URL in the arguments lets loadPayPage read it again if the fragment is
     * recreated.
     */
    public static GlassPayWebDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        GlassPayWebDialog fragment = new GlassPayWebDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPayCallback(PayWebCallback callback) {
        payCallback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reports a cancel only when no result has been delivered yet.
        if (!finished)
            payCallback.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Back presses and outside touches cannot close the dialog; it closes through the client
        // or onResume.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_web"),
                container, false);
        loadingDialog = new LoadingDialog(getActivity());

        loadPayPage();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // Resume if redirect to wechat URL.
    @Override
    public void onResume() {
        super.onResume();
        if (redirectPending) {
            // Dismisses before calling back, so the callback runs with the pay page already
            // closing.
            dismiss();
            payCallback.onUrlReached(redirectUrl);
        }
    }
}
