/*
 * Closes the leave-page question on cancel and does nothing else.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.content.DialogInterface;

// Click "cancel" to stay on the pay page.
class BackCancelClickListener implements DialogInterface.OnClickListener {
    final NormalPayBackKeyListener listener;

    BackCancelClickListener(NormalPayBackKeyListener _listener) {
        listener = _listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only this question is dismissed; the pay page dialog stays open, unlike the confirm
        // button, which also cancels it.
        dialog.dismiss();
    }
}
