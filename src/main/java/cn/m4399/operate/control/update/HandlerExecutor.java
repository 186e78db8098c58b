/*
 * An Executor that runs each task by posting it to a Handler, so tasks run on that Handler's
 * looper thread in the order they were posted.
 */
package cn.m4399.operate.control.update;

import android.os.Handler;

import java.util.concurrent.Executor;

class HandlerExecutor
implements Executor {
    final UpgradeChecker checker;
    final Handler handler;

    HandlerExecutor(UpgradeChecker checker, Handler handler) {
        this.checker = checker;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable r) {
        // post only queues r; execute returns before r has run.
        this.handler.post(r);
    }
}
