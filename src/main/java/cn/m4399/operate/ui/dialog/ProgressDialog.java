/*
 * A download progress dialog. setUpgradeInfo sizes the bar from the upgrade's byte size, and
 * startProgress resets the bar to zero and hides retry. updateProgress moves the bar in KB, and
 * showRetry shows the retry button with a callback. The back key and the cancel button both reach
 * the cancel callback through the dialog's cancel listener.
 */
package cn.m4399.operate.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Shows the download progress of an upgrade, with cancel and (after a failure) retry buttons.
 */
public class ProgressDialog extends Dialog {
    /**
     * These callbacks may stay null; each click handler checks for null before calling them.
     */
    private CancelCallback cancelCallback;
    private RetryCallback retryCallback;
    private GameUpgradeInfo upgradeInfo;
    private ProgressBar progressBar;
    private TextView progressText;
    private View retryButton;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FtnnRes.RLayout("m4399_ope_progress_dialog"));
        progressBar = (ProgressBar) findViewById(FtnnRes.RId("m4399_ope_progress_bar"));
        progressText = (TextView) findViewById(FtnnRes.RId("m4399_ope_progress_text"));
        retryButton = findViewById(FtnnRes.RId("m4399_ope_progress_retry"));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retried download opens a new progress dialog.
                dismiss();
                if (retryCallback != null) {
                    retryCallback.onRetry();
                }
            }
        });
        findViewById(FtnnRes.RId("m4399_ope_progress_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() fires the cancel listener set below, so this button and the back key
                // take the same path to cancelCallback.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener is set once here; later calls to setCancelCallback only swap the
                // callback it forwards to.
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });
    }

    /**
     * A forced upgrade's download can't be cancelled: the cancel button goes with the back key.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // The button's visibility follows the flag, so calling this with true again shows the
        // button again.
        findViewById(FtnnRes.RId("m4399_ope_progress_cancel")).setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
    }

    /**
     * The bar counts KB of the complete APK; a patch's byte size is unknown, so its bar spins.
     */
    public void setUpgradeInfo(GameUpgradeInfo info) {
        this.upgradeInfo = info;
        // The maximum is in KB, e.g. 5,242,880 bytes gives 5120. The long is divided before the
        // int cast.
        progressBar.setMax((int) (info.getSizeByte() / 1024));
    }

    /**
     * setUpgradeInfo must run before this call; with no info set, the bar is left determinate.
     */
    public void startProgress() {
        retryButton.setVisibility(View.GONE);
        // For a patch the bar spins; updateProgress still sets the value and the KB text.
        progressBar.setIndeterminate(upgradeInfo != null && upgradeInfo.isPatch());
        updateProgress(0);
    }

    public void stopProgress() {
        // Only the spinning is stopped; the bar value and the retry button are left as they are.
        progressBar.setIndeterminate(false);
    }

    public void updateProgress(long bytes) {
        // Bytes are turned into whole KB by integer division, e.g. 1536 bytes shows as 1.
        progressBar.setProgress((int) (bytes / 1024));
        progressText.setText(FtnnRes.RStringStr("m4399_ope_progress_text", bytes / 1024));
    }

    public void showRetry(RetryCallback callback) {
        // The latest callback replaces any earlier one; a retry click dismisses the dialog before
        // calling it.
        this.retryCallback = callback;
        retryButton.setVisibility(View.VISIBLE);
    }
}
