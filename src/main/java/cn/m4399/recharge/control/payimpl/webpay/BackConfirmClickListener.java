package cn.m4399.recharge.control.payimpl.webpay;

import android.content.DialogInterface;

// Click "ok" to leave the pay page: the page dialog is cancelled, which reports the cancel.
class BackConfirmClickListener implements DialogInterface.OnClickListener {
    final NormalPayBackKeyListener listener;

    final DialogInterface pageDialog;

    BackConfirmClickListener(NormalPayBackKeyListener _listener, DialogInterface _pageDialog) {
        listener = _listener;
        pageDialog = _pageDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        pageDialog.cancel();
    }
}
