package cn.m4399.recharge.ui.widget;

import android.content.DialogInterface;

/**
 * Back-key prompt answered "keep paying": only the prompt closes.
 */
class PayKeyCancelListener implements DialogInterface.OnClickListener {

	final PayKeyListener owner;

	PayKeyCancelListener(PayKeyListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
