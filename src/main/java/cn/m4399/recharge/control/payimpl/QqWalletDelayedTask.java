package cn.m4399.recharge.control.payimpl;

/**
 * Runs on the main looper 2 s after QQ has been opened: the result is left to the inquiry page.
 */
class QqWalletDelayedTask implements Runnable {
    final QqWalletPayment owner;

    QqWalletDelayedTask(QqWalletPayment qqWalletPayment) {
        owner = qqWalletPayment;
    }

    @Override
    public void run() {
        owner.showInquiry();
    }
}
