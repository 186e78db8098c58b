/*
 * An upgrade prompt. setUpgradeInfo fills the message from the upgrade info, and then showForced
 * or showOptional opens it. The confirm and cancel buttons only call their callbacks and never
 * dismiss the dialog themselves.
 */
package cn.m4399.operate.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Asks the user to upgrade; a forced upgrade has no cancel button.
 */
public class UpgradeDialog extends Dialog {
    private ConfirmCallback confirmCallback;
    private CancelCallback cancelCallback;
    private View cancelButton;

    public UpgradeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FtnnRes.RLayout("m4399_ope_upgrade_dialog"));
        findViewById(FtnnRes.RId("m4399_ope_upgrade_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after confirm; the callback must dismiss it if needed.
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }
        });
        cancelButton = findViewById(FtnnRes.RId("m4399_ope_upgrade_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking cancel does not close the dialog by itself.
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });
    }

    public void setConfirmCallback(ConfirmCallback callback) {
        this.confirmCallback = callback;
    }

    public void setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
    }

    public void setUpgradeInfo(GameUpgradeInfo info) {
        // A patch upgrade shows the patch size, and a full upgrade shows the full size.
        String size = info.isPatch() ? info.getPatchSize() : info.getSize();
        TextView message = (TextView) findViewById(FtnnRes.RId("m4399_ope_upgrade_message"));
        // The format arguments are version, size, release date and update notes, in that order.
        message.setText(FtnnRes.RStringStr("m4399_ope_upgrade_message", info.getVersion(), size,
                info.getReleaseDate(), info.getUpdateInfo()));
    }

    public void showForced() {
        cancelButton.setVisibility(View.GONE);
        // Turning off cancelable also blocks the back key, so confirm is the only way forward.
        setCancelable(false);
        show();
    }

    public void showOptional() {
        // Only the button is shown again. Cancelable keeps its earlier value, so after a
        // showForced the back key stays blocked.
        cancelButton.setVisibility(View.VISIBLE);
        show();
    }
}
