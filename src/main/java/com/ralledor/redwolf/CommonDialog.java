package com.ralledor.redwolf;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog made by {@link DialogBuilder}.
 */
public class CommonDialog extends AlertDialog {

    CommonDialog(Context context, int theme) {
        super(context, theme);
    }
}
