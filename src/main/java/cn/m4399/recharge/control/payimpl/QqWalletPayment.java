package cn.m4399.recharge.control.payimpl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.control.request.PayRequest;
import cn.m4399.recharge.control.strategy.pay.DefaultStrategy;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayVerifier;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

/**
 * QQ 钱包支付方式实现，通过 mqqapi:// 协议唤起 QQ 钱包。
 */
public class QqWalletPayment extends BasePayment {
    private final String qqPackage = "com.tencent.mobileqq";

    QqWalletPayment(FragmentActivity act, int id) {
        super(act, id);
        strategy = new DefaultStrategy();
    }

    // 是否支持 mqqapi:// scheme
    private boolean canOpenQqScheme(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqapi://"));

        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    // 打开订单返回的 mqqapi 链接
    final void startQqPay(final JSONObject json) {
        // The link must start with mqqapi. A null reply, a missing url (read as "") or any other
        // scheme goes to the error branch, so only that scheme is launched.
        if (json != null && json.optString("url", "").startsWith("mqqapi")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(json.optString("url")));
            activity.startActivity(intent);

            // 2 s 之后执行延迟任务
            new Handler(activity.getMainLooper()).postDelayed(new QqWalletDelayedTask(this),
                    2000);
        } else {
            String message = BasePayment.RStringStr("m4399_rec_result_server_communication_error");
            showOrderError(message);
        }
    }

    // 检测 QQ 钱包是否安装
    private boolean checkQqInstalled() {
        PackageManager pm = activity.getPackageManager();
        try {
            // A missing package surfaces as NameNotFoundException, which is handled below; the
            // null check covers a null return.
            PackageInfo info = pm.getPackageInfo(qqPackage, 0);
            if (info == null) {
                return false;
            }

            FtnnLog.i("mobile qq installed: %s, %s, %s", info.packageName, info.versionName, info.versionCode);

            // 判断是否支持 mqqapi:// 打开 QQ 钱包
            if (canOpenQqScheme(activity)) {
                FtnnLog.i("Support mqqapi:// protocol");
            } else {
                // 不支持 mqqapi 协议
                Toast.makeText(activity, FtnnRes.RString("m4399_rec_qq_install_tips"),
                        Toast.LENGTH_LONG).show();
                FtnnLog.i("Do not Support mqqapi:// protocol");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 没有安装该包
            FtnnLog.d("The package %s inquired not exist", qqPackage);

            Toast.makeText(activity, FtnnRes.RString("m4399_rec_qq_install_tips"),
                    Toast.LENGTH_LONG).show();

            return false;
        }
        return true;
    }

    @Override
    public boolean pay(OrderManager manager, PayCallback callback) {
        // The installation check gates verifyOrder here and is repeated in requestOrder; the
        // method returns true whatever the outcome.
        if (!super.pay(manager, callback)) {
            if (checkQqInstalled()) {
                verifyOrder(manager);
            }
        }

        return true;
    }

    @Override
    public void requestOrder() {
        // When this check fails, checkQqInstalled has already shown its long install tip, so the
        // user sees that and then this short not-supported toast.
        if (!checkQqInstalled()) {
            Toast.makeText(activity, FtnnRes.RStringStr("m4399_rec_qq_wallet_not_support"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建订单的参数表
        RequestParams params = buildRequestParams(String.valueOf(mId));

        // 请求创建订单
        new PayVerifier(activity, new PayRequest(params),
                        new QqWalletOrderCallback(this) // 请求订单完成，开始支付。
        ).start(RStringStr("m4399_rec_on_processing"));
    }
}
