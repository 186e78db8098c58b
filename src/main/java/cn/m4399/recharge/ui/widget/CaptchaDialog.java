/*
 * Shows a captcha image with a text input, a refresh link and a confirm button. The refresh link
 * stays disabled after a click until the caller calls setRefreshing(false) once a new image is in.
 * setCaptchaImage clears the input so the new image starts with no text. Confirm hides any earlier
 * error and hands the typed text to its listener, which can show the error again through
 * setErrorVisibility.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Asks for the text of a captcha image. Refresh fetches a new image; it stays disabled until
 * {@link #setRefreshing(boolean)} is called with false.
 */
public class CaptchaDialog extends Dialog {

    /**
     * Gets the text typed when confirm is clicked.
     */
    public interface ConfirmListener {
        void onConfirmClicked(String captcha);
    }

    private final ImageView captchaImage;
    private final TextView refreshView;
    private final EditText captchaInput;
    private final TextView errorView;
    private final View confirmButton;

    public CaptchaDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_captcha"));
        captchaImage = (ImageView) findViewById(FtnnRes.RId("captcha_image"));
        refreshView = (TextView) findViewById(FtnnRes.RId("captcha_refresh"));
        captchaInput = (EditText) findViewById(FtnnRes.RId("captcha_input"));
        errorView = (TextView) findViewById(FtnnRes.RId("captcha_error"));
        confirmButton = findViewById(FtnnRes.RId("dialog_confirm"));
    }

    public void setOnRefreshListener(final View.OnClickListener listener) {
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the link before the listener runs blocks repeat taps while a fetch is
                // in flight; nothing in this class enables it again.
                setRefreshing(true);
                listener.onClick(v);
            }
        });
    }

    public void setOnConfirmListener(final ConfirmListener listener) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error is hidden first so a stale message does not stay visible while the
                // listener checks the new text.
                errorView.setVisibility(View.GONE);
                listener.onConfirmClicked(captchaInput.getText().toString());
            }
        });
    }

    public void setCaptchaImage(Bitmap image) {
        captchaImage.setImageBitmap(image);
        captchaInput.setText("");
    }

    /**
     * True while a new image is being fetched, which disables refresh.
     */
    public void setRefreshing(boolean refreshing) {
        refreshView.setEnabled(!refreshing);
    }

    public void setErrorVisibility(int visibility) {
        errorView.setVisibility(visibility);
    }
}
