/*
 * A dialog without a title that shows a failure message and code, and closes on its confirm
 * button.
 */
package cn.m4399.operate.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Tells the user why an upgrade check failed.
 */
public class ErrorDialog extends Dialog {

    public ErrorDialog(Context context, int code, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FtnnRes.RLayout("m4399_ope_error_dialog"));
        TextView message = (TextView) findViewById(FtnnRes.RId("m4399_ope_error_message"));
        // The message resource is filled with msg first and the code second.
        message.setText(FtnnRes.RStringStr("m4399_ope_error_message", msg, code));
        findViewById(FtnnRes.RId("m4399_ope_error_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming only closes the dialog; no callback is notified.
                dismiss();
            }
        });
    }
}
