/*
 * Hosts the general pay WebView as a full-screen dialog fragment; unlike the other pay dialogs it
 * is left cancelable. Callers create it with newInstance(cardType, url) and setPayCallback before
 * it shows. onCreateView builds a LoadingDialog with the opening-web message, loads the page
 * through NormalPayWebClient and installs NormalPayBackKeyListener, which asks before the back key
 * can leave. The client shows and hides that shared LoadingDialog, sets finished when a result is
 * reported and dismisses the fragment.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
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

public class NormalPayWebDialog extends DialogFragment {
    boolean finished = false;
    PayWebCallback payCallback;
    LoadingDialog loadingDialog;
    private View contentView;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void loadPayPage() {
        WebView webView = contentView.findViewById(FtnnRes.RId("pay_webview"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // DOM storage, file access, the app cache and script-opened windows are enabled here,
        // beyond what the card and WeChat dialogs set.
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // setMixedContentMode exists only from API 21, hence the greater-than-20 check. On newer
        // devices the page may not load HTTP resources from an HTTPS page.
        if (Build.VERSION.SDK_INT > 20) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new NormalPayWebClient(this));
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(getArguments().getString("url"));
    }

    public static NormalPayWebDialog newInstance(boolean cardType, String url) {
        Bundle args = new Bundle();
        args.putBoolean("card_type", cardType);
        args.putString("url", url);
        NormalPayWebDialog fragment = new NormalPayWebDialog();
        fragment.setArguments(args);
        return fragment;
    }

    final boolean hasKeyword(String url, String keyword) {
        return StringUtils.hasKeyword(url, keyword);
    }

    public void setPayCallback(PayWebCallback callback) {
        payCallback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog is cancelable, so this can run; it reports cancel only when no result has
        // already been delivered.
        if (!finished)
            payCallback.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_web"),
                container, false);
        // One instance serves the whole page session; the client toggles it with show and hide
        // instead of creating new ones.
        loadingDialog = new LoadingDialog(getActivity(), FtnnRes.RStringStr("m4399_rec_on_opening_web"));

        loadPayPage();

        // Installed after the view is built, so back presses go to the confirmation listener while
        // the dialog is showing.
        getDialog().setOnKeyListener(new NormalPayBackKeyListener(this));

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A loading dialog that the client only hid, never nulled, is dismissed here so it does
        // not outlive the view.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
