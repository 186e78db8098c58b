package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Shows a short message that cancels itself after the given milliseconds.
 */
public final class DialogHolder {
    /**
     * The message dialog shown last; {@link CancelDialogTask} cancels it.
     */
    static Dialog dialog;

    public static void show(Context context, String message, int ms) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(FtnnRes.RLayout("m4399_rec_dialog_holder"));
        TextView text = (TextView) dialog.findViewById(FtnnRes.RId("dialog_message"));
        text.setText(message);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new CancelDialogTask(), ms);
    }

    public static void show(Context context, int resId, int ms) {
        show(context, context.getString(resId), ms);
    }

    /**
     * Toast for the message; ms above 2000 gives the long toast.
     */
    public static void showToast(Context context, String message, int ms) {
        Toast.makeText(context, message, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
