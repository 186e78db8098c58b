package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Question dialog with a message, a cancel and a confirm button. Each button does only what its
 * listener or action does, so callers dismiss the dialog themselves.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Action run by a button; btn is the clicked button.
     */
    public interface Action {
        void onClick(Object btn);
    }

    private final TextView messageView;
    private final Button cancelButton;
    private final Button confirmButton;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_confirm"));
        messageView = (TextView) findViewById(FtnnRes.RId("dialog_message"));
        cancelButton = (Button) findViewById(FtnnRes.RId("dialog_cancel"));
        confirmButton = (Button) findViewById(FtnnRes.RId("dialog_confirm"));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setPositiveAction(final Action action) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.onClick(v);
            }
        });
    }

    public void setNegativeAction(final Action action) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.onClick(v);
            }
        });
    }
}
