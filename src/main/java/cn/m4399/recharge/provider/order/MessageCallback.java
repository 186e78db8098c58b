/*
 * Forwards main-looper Handler messages to OrderManager's current listener: what 1 passes obj as
 * the notified Order, and what 2 passes arg1 to onFinished.
 */
package cn.m4399.recharge.provider.order;

import android.os.Handler;
import android.os.Message;

import cn.m4399.recharge.model.order.Order;

class MessageCallback implements Handler.Callback {
    final OrderManager manager;

    MessageCallback(OrderManager manager) {
        super();

        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1)
            manager.listener.onOrderNotified((Order) msg.obj);
        else if (msg.what == 2)
            manager.listener.onFinished(msg.arg1);
        // Returning false lets the Handler's own handleMessage run afterwards.
        return false;
    }
}
