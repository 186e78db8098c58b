package com.ralledor.redwolf;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with an optional message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, String message) {
        this(context);
        setMessage(message);
    }

    /**
     * Creates the dialog without showing it.
     */
    public static LoadingDialog create(Context context, String message) {
        return new LoadingDialog(context, message);
    }

    /**
     * Creates the dialog and shows it.
     */
    public static LoadingDialog show(Context context, String message) {
        LoadingDialog dialog = create(context, message);
        dialog.show();
        return dialog;
    }
}
