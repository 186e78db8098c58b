/*
 * Background thread that runs one NotifyTask per order on a fixed pool of OrderManager.poolSize
 * threads. It waits on a latch sized to count, then posts message 2 carrying count so that
 * onFinished runs on the main thread.
 */
package cn.m4399.recharge.provider.order;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.m4399.recharge.model.order.Order;

class NotifyThread extends Thread {
    final OrderManager manager;
    final int count;
    final Order[] orders;

    NotifyThread(OrderManager manager, int count, Order[] orders) {
        super();

        this.manager = manager;
        this.count = count;
        this.orders = orders;
    }

    @Override
    public void run() {
        final CountDownLatch latch = new CountDownLatch(count);
        final ExecutorService threadPool = Executors.newFixedThreadPool(OrderManager.poolSize);
        for (int i = 0; i < count; i++) {
            threadPool.execute(new NotifyTask(manager, orders[i], latch));
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Sent in finally, so an interrupt still finishes; five orders with two confirmed
            // yield onFinished(5).
            manager.mHandler.obtainMessage(2, count, 0).sendToTarget();
        }
    }
}
