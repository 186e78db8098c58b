package cn.m4399.recharge.ui.widget;

import android.content.DialogInterface;

/**
 * Back-key prompt answered "leave": the pay page closes and the pay is reported cancelled.
 */
class PayKeyOkListener implements DialogInterface.OnClickListener {

	final PayKeyListener owner;
	final DialogInterface webDialog;

	PayKeyOkListener(PayKeyListener owner, DialogInterface webDialog) {
		this.owner = owner;
		this.webDialog = webDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.dialog.finished = true;
		webDialog.dismiss();
		owner.dialog.callback.cancel();
	}
}
