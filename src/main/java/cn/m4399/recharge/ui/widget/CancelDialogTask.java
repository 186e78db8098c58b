package cn.m4399.recharge.ui.widget;

/**
 * Cancels the held dialog.
 * 
 */
final class CancelDialogTask implements Runnable {

	@Override
	public final void run() {
		DialogHolder.dialog.cancel();
	}
}
