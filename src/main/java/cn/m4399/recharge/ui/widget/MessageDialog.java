package cn.m4399.recharge.ui.widget;

import android.app.Activity;

/**
 * Message dialog with cancel and confirm buttons, e.g. a phone number that confirm dials.
 */
public class MessageDialog extends ConfirmDialog {

    public MessageDialog(Activity activity) {
        super(activity);
    }
}
