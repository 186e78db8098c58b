/*
 * Checks one order against a remote endpoint and applies a confirmed answer. run requests a URL
 * signed from the order's porder and uid, then decodes the reply's sign field. On confirmation it
 * sets state 1 on the order and in the store, passes the order to InqManager, and posts message 1
 * to OrderManager's handler. It ends by counting down the latch that NotifyThread waits on.
 */
package cn.m4399.recharge.provider.order;

import cn.m4399.recharge.control.inquiry.InqManager;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.network.HttpStack;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

class NotifyTask implements Runnable {
    final OrderManager manager;
    private Order order;
    private CountDownLatch latch;

    public NotifyTask(OrderManager manager, Order order, CountDownLatch latch) {
        super();

        this.manager = manager;
        this.order = order;
        this.latch = latch;
    }

    /**
     * Returns an empty string when order is null; otherwise the sign parameter is the native
     * encoding of porder, a pipe and uid, URL-encoded.
     */
    private String getUrl() {
        StringBuilder sb = new StringBuilder();
        if (order != null) {
            final String code = SignUtils.nativeEncode(
                    new String[]{order.getPorder(), "|", order.getUid()});
            sb.append("http://m.payments.example/pay/sdk_pay_notify.php?ac=offcall&sign=").
                    append(StringUtils.URLEncode(code));
        }

        return sb.toString();
    }

    @Override
    public void run() {
        final HttpStack mStack = HttpStack.newHttpStack();
        final JSONObject json = mStack.performRequest(getUrl());

        FtnnLog.d("OrderDBTransactor", json);
        if (json != null && "success".equals(json.optString("stat")) && !json.isNull("sign")) {
            final String str = SignUtils.nativeDecode(json.optString("sign"));
            // split takes a regex, so the pipe is escaped; a decoded reply of "A1|u9|1" gives
            // three parts and counts as confirmed, while "A1|u9|0" does not.
            final String[] pendingOrders = str.split("\\|");
            FtnnLog.v("OrderDBTransactor: " + pendingOrders);
            if (pendingOrders.length == 3 && "1".equals(pendingOrders[2])) {
                order.setState(1);
                manager.updateState(order.getPorder(), 1);

                InqManager.cancel(order);
                InqManager.enqueueNotify(order);
                manager.mHandler.obtainMessage(1, order).sendToTarget();
            }
        }

        latch.countDown();
    }
}
