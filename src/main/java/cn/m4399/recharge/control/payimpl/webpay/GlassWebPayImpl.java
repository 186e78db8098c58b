package cn.m4399.recharge.control.payimpl.webpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.control.request.WechatPayRequest;
import cn.m4399.recharge.control.strategy.pay.DefaultStrategy;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.callbacks.PayWebCallback;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayVerifier;
import cn.m4399.recharge.provider.ResultCallback;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

/**
 * Surpport wechat payment.
 */
public class GlassWebPayImpl extends WebPayImpl {
    /**
     * This private field hides the inherited payCallback: the dialog opened here gets a
     * GlassWebPayCallback, while base-class code that uses payCallback still sees the
     * WebPayCallback.
     */
    private PayWebCallback payCallback = new GlassWebPayCallback(this);

    GlassWebPayImpl(FragmentActivity act, int cardId) {
        super(act, cardId);
        strategy = new DefaultStrategy();
    }

    @Override
    protected void handleResponse(String response, JSONObject json) {
    }

    @Override
    public boolean pay(OrderManager order, PayCallback callback) {
        // When the app is missing, the install tip has already been shown. True is still returned,
        // so the call counts as handled, and nothing is sent.
        if (!isWechatInstalled()) return true;

        // WebPayImpl.pay then runs the base checks and verifies the order.
        return super.pay(order, callback);
    }

    /**
     * Returns true when the order request must stop: inside the maintenance time window, after the
     * dialog has been shown, or when checkStrategy() is false. Returns false only when the
     * strategy check passes.
     */
    private boolean tryAutoPay() {
        if (payInfo.isInTimeWindow()) {
            showMaintenanceDialog(payInfo.config.maintainMsg);
            return true;
        }

        // A passing strategy check is the only way to reach the order request.
        if (checkStrategy()) return false;

        return true;
    }

    private boolean isWechatInstalled() {
        //Judge the app is installed
        PackageManager pm = activity.getPackageManager();
        String packageName = "com.tencent.mm";
        PackageInfo p;
        try {
            p = pm.getPackageInfo(packageName, 0);

            if (p != null) {
                FtnnLog.i("Wechat app installed: %s, %s, %s", p.packageName,
                        p.versionName, p.versionCode);

                if (canHandleWeixinIntent(activity)) return true;

                Toast.makeText(activity, FtnnRes.RString("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws instead of returning null when the package is absent, so this
            // is the usual "not installed" path.
            FtnnLog.d("The package %s inquired not exist", packageName);

            Toast.makeText(activity, FtnnRes.RString("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG).show();
        }

        return false;
    }

    @Override
    public void showPayWebDialog(int id, String url) {
        // The dialog takes only the url; the id argument is not used here.
        GlassPayWebDialog dialog = GlassPayWebDialog.newInstance(url);
        dialog.setPayCallback(payCallback);
        dialog.show(activity.getSupportFragmentManager(), "GlassPayWebDialog");
    }

    final String getSmsHint() {
        // The configured SMS hint is appended after the localized prefix string.
        return RStringStr("m4399_rec_sms_hint_prefix") + payInfo.config.smsHint;
    }

    @Override
    public void requestOrder() {
        // Both checks run before any request is built; each one shows its own dialog or toast when
        // it stops the flow.
        if (tryAutoPay()) return;
        if (!isWechatInstalled()) return;

        //construct the request body
        RequestParams params = buildRequestParams(String.valueOf(mId));

        WechatPayRequest request = new WechatPayRequest(params);
        ResultCallback callback = new GlassOrderCallback(this);

        // PayVerifier sends the request and shows the processing text; the reply goes to
        // GlassOrderCallback.
        new PayVerifier(activity, request, callback).start(RStringStr("m4399_rec_on_processing"));
    }

    private boolean canHandleWeixinIntent(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("weixin://"));
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
