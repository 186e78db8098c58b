/*
 * Asks for confirmation when the back key is released on NormalPayWebDialog before a result has
 * been delivered. It shows a non-cancelable dialog whose buttons are handled by
 * BackCancelClickListener and BackConfirmClickListener. Returning true consumes the key, so the
 * fragment's cancelable dialog is not closed directly by back. Key-downs, repeats, other keys and
 * any key after finished fall through with false to default handling.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.m4399.recharge.utils.common.FtnnRes;

import com.ralledor.redwolf.DialogBuilder;

class NormalPayBackKeyListener implements DialogInterface.OnKeyListener {
    final NormalPayWebDialog dialog;

    NormalPayBackKeyListener(NormalPayWebDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Inside this method the parameter dialog is the Android dialog, while this.dialog is the
        // fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && event.getRepeatCount() == 0 && !this.dialog.finished) {
            new DialogBuilder(this.dialog.getActivity())
                    .setTitle(FtnnRes.RStringStr("m4399_rec_pay_web_promot"))
                    .setCancelable(false)
                    .setMessage(FtnnRes.RStringStr("m4399_rec_pay_web_message"))
                    .setNegativeButton(FtnnRes.RStringStr("m4399_rec_pay_web_cancel"),
                            new BackCancelClickListener(this))
                    .setPositiveButton(FtnnRes.RStringStr("m4399_rec_pay_web_ok"),
                            new BackConfirmClickListener(this, dialog))
                    .create().show();
            // Returns true to stop the event from being propagated
            return true;
        }
        // Key-downs, repeats, other keys and any key after finished reach this line and fall
        // through to default handling.
        return false;
    }
}
