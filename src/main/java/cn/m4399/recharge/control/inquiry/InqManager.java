/*
 * Polls the payment server for the outcome of pending orders and reports the results. Orders wait
 * in two static deques that every instance shares: the inquiry queue, seeded on construction with
 * the store's PROCESSING orders, and the notify queue. After start(), one thread takes an inquiry
 * order every 6 seconds, signs porder|uid, queries the server and moves settled orders to the
 * notify queue. A second thread drains the notify queue every 2 seconds, running the Callback and
 * the notification on the Handler's thread while a two-thread pool reports the order's mark to the
 * server.
 */
package cn.m4399.recharge.control.inquiry;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.OrderState;
import cn.m4399.recharge.provider.order.OrderManager;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.network.HttpStack;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * 查询订单是否成功
 */
public class InqManager {
    /**
     * Static, so orders added through the static helpers reach the threads of any running
     * instance; the static methods lock this deque while they change it.
     */
    static final LinkedBlockingDeque inqQueue = new LinkedBlockingDeque();
    static final LinkedBlockingDeque notifyQueue = new LinkedBlockingDeque();
    // 线程池同时只能有两个线程工作
    final ExecutorService pool = Executors.newFixedThreadPool(2);

    final Executor executor;
    final Callback callback;
    final HttpStack httpStack;
    Context mContext;

    public InqManager(Context context, Callback cb, final Handler handler) {
        mContext = context;
        // Orders still PROCESSING in the store are queued again so that polling for them resumes.
        Order[] inqOrders = OrderManager.getInstance().queryByState(
                OrderState.PROCESSING);

        if (inqOrders != null) {
            for (Order order : inqOrders) {
                if (order == null) {
                    continue;
                }
                try {
                    // The deque has no set capacity, so put does not wait for space; on an
                    // interrupt the error is logged and that order is skipped.
                    inqQueue.put(order);
                } catch (InterruptedException e) {
                    FtnnLog.e("Put new InqOrder into InqQueue interrupted.");
                }
            }
        }
        callback = cb;
        httpStack = HttpStack.newHttpStack();
        // 回调在Handler所在线程执行
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public static void enqueueInq(Order inqOrder) {
        // Appends at the tail, so a re-queued order waits behind every order already queued.
        synchronized (inqQueue) {
            inqQueue.offerLast(inqOrder);
        }
    }

    public static void enqueueNotify(Order inqOrder) {
        synchronized (notifyQueue) {
            notifyQueue.offerLast(inqOrder);
        }
    }

    public static void clearInqQueue() {
        synchronized (inqQueue) {
            inqQueue.clear();
        }
    }

    /**
     * Drops the order (matched by porder) from the inquiry and notify queues.
     */
    public static void cancel(Order order) {
        synchronized (inqQueue) {
            removeByPorder(inqQueue, order.getPorder());
        }
        synchronized (notifyQueue) {
            removeByPorder(notifyQueue, order.getPorder());
        }
    }

    private static void removeByPorder(LinkedBlockingDeque queue, String porder) {
        for (Object obj : queue) {
            // A null porder matches nothing, and every element with an equal porder is removed,
            // not just the first one.
            if (porder != null && porder.equals(((Order) obj).getPorder())) {
                queue.remove(obj);
            }
        }
    }

    /**
     * Re-queues every PROCESSING order of the store at the head of the inquiry queue, so each is
     * checked again now.
     */
    public static void refreshAll() {
        Order[] orders = OrderManager.getInstance().queryByState(OrderState.PROCESSING);
        if (orders == null) {
            return;
        }
        for (Order order : orders) {
            if (order == null) {
                continue;
            }
            // Removing the order first keeps it from sitting in a queue twice, including any copy
            // already waiting in the notify queue.
            cancel(order);
            synchronized (inqQueue) {
                // Calling offerFirst in array order reverses that order: for orders [A, B] the
                // queue starts B, A, followed by any older entries.
                inqQueue.offerFirst(order);
            }
        }
    }

    // sync the method: can't be called in more than one thread
    final synchronized String nativeEncode(String[] strings) {
        return SignUtils.nativeEncode(strings);
    }

    /**
     * Each call starts a new checker thread and a new dispatcher thread, and both loop without end
     * over the shared static queues.
     */
    public void start() {
        new InqDispatcher().start();
        new InqChecker().start();
    }

    class InqChecker extends Thread implements Runnable {

        @Override
        public void run() {

            while (true) {
                try {
                    // Because the thread sleeps before each take, the server gets at most one
                    // inquiry every 6 seconds; with three orders queued, each is picked up roughly
                    // every 18 seconds.
                    Thread.sleep(6 * 1000);
                    if (!inqQueue.isEmpty()) {
                        Order inqOrder = (Order) inqQueue.take();
                        // The count rises on every pass, whether or not the server is queried this
                        // time.
                        inqOrder.increaseCount();
                        if (inqOrder.isPollDue()) {
                            handleOrder(inqOrder);
                        } else {
                            // An order that is not yet due goes back to the tail and waits another
                            // full round of the queue.
                            enqueueInq(inqOrder);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void handleOrder(Order inqOrder) {
            // An order over its limit is dropped here: it is neither re-queued nor notified.
            if (inqOrder.isOverLimit()) {
                FtnnLog.v("InqOrder's count is to the limit, so discard it, count: "
                        + inqOrder.getCount());
                return;
            }
            // PROCESSING 表示状态是处理中，没有结果，则继续加入到请求队列，继续请求服务器
            // SUCCESS / FAILED 都是任务成功或失败的状态，都需要处理到通知队列
            OrderState state_ = queryStatus(inqOrder);
            switch (state_) {
                case SUCCESS:
                case FAILED:
                    inqOrder.setState(state_);
                    enqueueNotify(inqOrder);
                    break;
                case PROCESSING:
                    enqueueInq(inqOrder);
                    break;
            }
        }

        private OrderState queryStatus(Order inqOrder) {
            // Starts as PROCESSING, so a missing response or an unverified answer keeps the order
            // in polling.
            OrderState state = OrderState.PROCESSING;

            JSONObject jsonInq = requestStatus(inqOrder);

            if (jsonInq == null) {
                return state;
            }

            String stat = jsonInq.optString("stat");
            // Success needs stat "success" and a sign field, and the decoded sign must split on
            // "|" into exactly three parts with the third equal to "1". For example, "x|y|1" gives
            // SUCCESS, while "x|y|0" or "x|1" stays PROCESSING.
            if ("success".equals(stat) && !jsonInq.isNull("sign")) {
                String sign = SignUtils.nativeDecode(jsonInq.optString("sign"));
                String[] split = sign.split("\\|");
                FtnnLog.v(Arrays.toString(split));
                if (split.length == 3 && "1".equals(split[2])) {
                    state = OrderState.SUCCESS;
                }
            }

            return state;
        }

        private JSONObject requestStatus(Order order) {
            // The signed payload is porder, a literal "|" and uid, and it is URL-encoded before it
            // goes into the query string.
            String sign = nativeEncode(new String[]{order.getPorder(), "|",
                    order.getUid()});
            StringBuilder sbPost = new StringBuilder();
            sbPost.append("http://m.pay.example/pay/sdk_pay_notify.php?ac=offcall&sign=");
            sbPost.append(StringUtils.URLEncode(sign));
            JSONObject response = httpStack.performRequest(sbPost.toString());
            FtnnLog.v("inquiry: {" + sbPost + ", " + response + "}");
            return response;
        }
    }

    class InqDispatcher extends Thread implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(2 * 1000);
                    if (!notifyQueue.isEmpty()) {
                        dispatch((Order) notifyQueue.take());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void dispatch(final Order inqOrder) {

            // verify runs on the Handler's thread and notifyServer below runs on the pool, so the
            // two have no fixed order relative to each other.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // For a successful order the Callback's answer decides the path: true shows
                    // the notification, and false sends the order back to the inquiry queue. A
                    // failed order ignores the answer.
                    boolean shouldQueryInqOrder = callback.verify(inqOrder
                            .getState(), inqOrder.toRechargeOrder());

                    // SUCCESS: 交易成功
                    if (inqOrder.isSuccess()) {
                        if (shouldQueryInqOrder) {
                            showNotification(inqOrder);
                        } else {
                            enqueueInq(inqOrder);
                        }
                        // The store records 1 for success and 2 for failure; the success value is
                        // written even when the order is re-queued.
                        OrderManager.getInstance().updateState(inqOrder.getPorder(),
                                1);
                    } else { // FAILED: 交易失败
                        OrderManager.getInstance().updateState(inqOrder.getPorder(),
                                2);
                        showNotification(inqOrder);
                    }
                }

            });

            // 执行network的方法
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    notifyServer(inqOrder);
                }
            });
        }

        final void showNotification(Order inqOrder) {

            if (mContext == null || !(mContext instanceof Activity)) {
                return;
            }

            if (((Activity) mContext).isFinishing()) {
                return;
            }

            Notification notification = new NotifyBuilder().build(mContext, inqOrder);
            if (notification != null) {
                try {
                    NotificationManager manager = (NotificationManager) mContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        // notification.number comes from NotifyBuilder's running counter, so each
                        // notification gets its own id and does not replace an earlier one.
                        manager.notify(notification.number, notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        final void notifyServer(Order inqOrder) {

            // The report is skipped only when both mark and uid are empty; either one alone is
            // still sent.
            if (StringUtils.isEmpty(inqOrder.getMark())
                    && StringUtils.isEmpty(inqOrder.getUid())) {
                return;
            }
            String sign = nativeEncode(new String[]{inqOrder.getMark(), "|",
                    inqOrder.getUid()});
            StringBuilder sbPost = new StringBuilder();
            sbPost
                    .append("http://m.pay.example/pay/sdk_pay_notify.php?ac=offcall&mode=checkmark&sign=")
                    .append(StringUtils.URLEncode(sign));
            JSONObject response = httpStack.performRequest(sbPost.toString());
            FtnnLog.d("notify: {" + sbPost + ", " + response + "}");
            // A null response, or a sign that fails to decode, throws inside this try and is only
            // logged.
            try {
                FtnnLog.v("InqDispatcher: "
                        + Arrays.toString(SignUtils.nativeDecode(
                        response.optString("sign")).split("\\|")));
            } catch (Exception e) {
                FtnnLog.v("InqDispatcher: Decode notify response error: "
                        + e.getMessage());
            }
        }
    }

    public interface Callback {
        /**
         * @param state 表示sdk的结果状态
         * @param order 充值的订单
         */
        boolean verify(OrderState state, RechargeOrder order);
    }
}
