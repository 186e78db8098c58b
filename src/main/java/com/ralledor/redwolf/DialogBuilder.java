/*
 * Collects dialog settings through chained setters that each return this; create then applies all
 * of them to a new CommonDialog in one pass. Because create reads the fields on each call, one
 * builder can make several fresh dialogs. Cancelable starts as true. Theme starts at 0, which
 * AlertDialog resolves to the context's default alert dialog theme.
 */
package com.ralledor.redwolf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds a {@link CommonDialog}; a button whose text is not set is not shown.
 */
public class DialogBuilder {
    private Context context;
    private int theme;
    private String title;
    private String message;
    private View view;
    private boolean cancelable = true;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public DialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public CommonDialog create() {
        // The dialog is returned without being shown; the caller must call show.
        CommonDialog dialog = new CommonDialog(context, theme);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setView(view);
        // A button that was never set arrives here with null text. A button that has text but a
        // null listener still closes the dialog when clicked.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
