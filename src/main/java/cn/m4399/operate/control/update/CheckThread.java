/*
 * Thread whose run performs the blocking upgrade check away from the calling thread.
 */
package cn.m4399.operate.control.update;

class CheckThread
extends Thread
implements Runnable {
    final UpgradeChecker updater;

    CheckThread(UpgradeChecker updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        super.run();
        this.updater.runCheck();
    }
}
