/*
 * Builds a notice dialog with no window title from a layout looked up by name through FtnnRes,
 * keeps its title and message views, and wires the confirm button to dismiss. setTitle is
 * overridden so the text goes into the layout's own title view instead of the window title, which
 * FEATURE_NO_TITLE hides.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Notice dialog with a title, a message and one button that closes it.
 */
public class TitledMessageDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;

    public TitledMessageDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_titled_message"));
        titleView = (TextView) findViewById(FtnnRes.RId("dialog_title"));
        messageView = (TextView) findViewById(FtnnRes.RId("dialog_message"));
        findViewById(FtnnRes.RId("dialog_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
