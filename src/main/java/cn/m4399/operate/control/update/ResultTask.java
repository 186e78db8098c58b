/*
 * A Runnable that delivers one upgrade-check result to the checker's callback; it runs on whatever
 * thread executes it.
 */
package cn.m4399.operate.control.update;

import cn.m4399.operate.model.CheckApkResult;

class ResultTask
implements Runnable {
    final UpgradeChecker checker;
    final CheckApkResult result;

    ResultTask(UpgradeChecker checker, CheckApkResult result) {
        this.checker = checker;
        this.result = result;
    }

    @Override
    public void run() {
        // The callback is read at run time, not at construction, so it must be set on the checker
        // before the task runs.
        this.checker.callback.onCheckFinished(this.result);
    }
}
