package cn.m4399.recharge.ui.widget;

import android.app.Activity;

/**
 * Maintenance notice: title, message and a button that closes it.
 */
public class MessageDialog2 extends TitledMessageDialog {

    public MessageDialog2(Activity activity) {
        super(activity);
    }
}
