package cn.m4399.recharge.ui.widget;

import android.app.Activity;

/**
 * Maintenance notice: title, message and a button that closes it.
 */
public class MaintenanceDialog extends TitledMessageDialog {

    public MaintenanceDialog(Activity activity) {
        super(activity);
    }
}
