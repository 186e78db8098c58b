package cn.m4399.recharge.provider.order;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.OrderState;

public class OrderManager {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    static final int poolSize = cpuCount * 2 + 1;
    private static OrderManager instance;

    OrderListener listener = new EmptyOrderListener();
    final Handler mHandler;

    private final OrderStore store;
    private static final Object lock = new Object();

    private OrderManager() {
        mHandler = new Handler(Looper.getMainLooper(), new MessageCallback(this));
        store = new OrderStore("rechargeSDK.db");
    }

    /**
     * Get the instance of OrderManager.
     *
     * @return The instance of OrderManager.
     */
    public static OrderManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new OrderManager();
            }
            return instance;
        }
    }

    /**
     * Delete an order entry from database.
     *
     * @param orderId the order id of order which need to be deleted.
     */
    public void deleteOrder(String orderId) {
        synchronized (lock) {
            store.deleteOrder(orderId);
        }
    }

    /**
     * Set the listener of notifying pending orders.
     *
     * @param listener The listener of order.
     */
    public void setListener(final OrderListener listener) {
        this.listener = listener;
        this.listener.onRefreshStart();

        synchronized (lock) {
            final Order[] orders = store.queryByState(OrderState.PROCESSING);
            if (orders == null || orders.length == 0)
                mHandler.obtainMessage(2, 0, 0)
                        .sendToTarget();
            else
                new NotifyThread(this, orders.length, orders).start();
        }
    }

    /**
     * Update an order's state to database.
     *
     * @param orderId The orderId of order.
     * @param state   The state of order.
     * @see cn.m4399.recharge.model.order.OrderState
     */
    public void updateState(String orderId, int state) {
        synchronized (lock) {
            store.updateState(orderId, state);
        }
    }

    /**
     * Query pending orders which have not been processed.
     *
     * @return The pending order.
     */
    public Order[] queryPending() {
        synchronized (lock) {
            return store.queryPending();
        }
    }

    /**
     * Query order by state.
     *
     * @param state The state of order.
     * @return Orders.
     */
    public Order[] queryByState(OrderState state) {
        synchronized (lock) {
            return store.queryByState(state);
        }
    }

    /**
     * Query all orders.
     *
     * @return Orders, newest first.
     */
    public Order[] getOrders() {
        synchronized (lock) {
            return store.query("", null);
        }
    }


    /**
     * Insert an order.
     *
     * @param order An order.
     */
    public void insertOrder(Order order) {
        synchronized (lock) {
            store.insertOrder(order);
        }
    }
}
