/*
 * Base for payments that create their order on the server before paying. pay runs the maintenance
 * check and then verifyOrder, which leads to requestOrder. requestOrder sends the built order
 * parameters through PayVerifier, and ServerOrderCallback passes the reply on to onOrderCreated.
 */
package cn.m4399.recharge.control.payimpl.flow;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.request.PayRequest;
import cn.m4399.recharge.control.strategy.pay.CardStrategy;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayVerifier;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class ServerPayment extends BasePayment {
    public ServerPayment(FragmentActivity activity, int pid) {
        super(activity, pid);
        this.strategy = new CardStrategy();
    }

    @Override
    public boolean pay(OrderManager params, PayCallback callback) {
        // checkStrategy here always returns true, so super.pay returns false unless the channel is
        // in maintenance. verifyOrder is skipped only in that case.
        if (!super.pay(params, callback)) {
            verifyOrder(params);
        }

        // Always true, whichever branch ran.
        return true;
    }

    /**
     * Called with the server reply after payOrder has been set and the local record saved.
     */
    protected abstract void onOrderCreated(JSONObject respJson);

    @Override
    protected void requestOrder() {
        RequestParams orderParams = buildRequestParams(String.valueOf(mId));
        new PayVerifier(this.activity, new PayRequest(orderParams),
                new ServerOrderCallback(this))
                .start(RStringStr("m4399_rec_on_processing"));
    }

    @Override
    protected boolean checkStrategy() {
        return true;
    }
}
