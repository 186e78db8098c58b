/*
 * Builds the system notification for a settled order. It has a ticker with the game name, a
 * success or failure title, and content text made from the order's subject, with the app's icon as
 * the large icon. build returns null unless the context is an Activity that is not finishing, the
 * same check InqManager applies before calling it.
 */
package cn.m4399.recharge.control.inquiry;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.FtnnRes;

public class NotifyBuilder {

    /**
     * Static and only ever incremented, so the numbers keep rising across builder instances; the
     * first notification gets 1.
     */
    private static int notifyCount;

    private String formatContent(String bodyText, boolean success) {
        // Every "+" in the subject becomes the localized conjunction string, so "A+B" becomes A,
        // the conjunction text and then B, before it is placed in the template.
        String newBody = bodyText.replace("+", getString("m4399_rec_ntf_content_and"));
        if (success) {
            return String.format(getString("m4399_rec_ntf_content_success_text"), newBody);
        }

        return String.format(getString("m4399_rec_ntf_content_failed_text"), newBody);
    }

    private int getAppIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String getTicker(boolean success) {
        String gameName = RechargeSettings.getSettings().getGameName();
        return success ?
                String.format(getString("m4399_rec_ntf_ticker_text_success"), gameName)
                :
                String.format(getString("m4399_rec_ntf_ticker_text_failed"), gameName);
    }

    private String getTitle(boolean success) {
        return success ?
                getString("m4399_rec_ntf_content_title_success")
                :
                getString("m4399_rec_ntf_content_title_failed");
    }

    private String getString(String name) {
        return FtnnRes.RStringStr(name);
    }

    public Notification build(Context ctx, Order order) {

        if (ctx == null || !(ctx instanceof Activity)) {
            return null;
        }

        if (((Activity) ctx).isFinishing()) {
            return null;
        }

        boolean isSuccess = order.isSuccess();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setTicker(getTicker(isSuccess))
                .setSmallIcon(FtnnRes.RDrawable("m4399_rec_small_ftnn_logo"))
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), getAppIcon(ctx)))
                .setContentTitle(getTitle(isSuccess))
                .setContentText(formatContent(order.getSubject(), isSuccess))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setNumber(++notifyCount);
        return builder.build();

    }
}
