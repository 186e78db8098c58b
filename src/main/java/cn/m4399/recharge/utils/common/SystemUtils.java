/*
 * Static queries against the platform's telephony, connectivity and package manager services for
 * the running app. Each method looks up its service from the given Context on every call and keeps
 * no state. Lookups of the app's own package turn NameNotFoundException into null. getMetadata
 * builds on getAppInfo, so either a missing ApplicationInfo or an absent meta-data bundle yields
 * null.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.m4399.recharge.provider.PayCONST;

public final class SystemUtils {

    private SystemUtils() {
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * getLine1Number may return null or an empty string when the SIM does not expose the number.
     */
    public static String getTelNum(Context context) {
        return telephony(context).getLine1Number();
    }

    public static String getImsi(Context context) {
        return telephony(context).getSubscriberId();
    }

    /**
     * @return the type name of the active network ("WIFI", "MOBILE", ...), or "" when offline
     */
    public static String getActiveNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /**
     * @return the SMS channel of the SIM's operator: 84 China Mobile, 80 China Unicom, 79 China
     * Telecom, or -1 for none
     */
    public static int getSMSType(Context context) {
        // getSimOperator gives the operator's MCC+MNC digits. A code in none of the three lists,
        // or the empty value returned when there is no SIM, falls through to SMS_NONE.
        String op = telephony(context).getSimOperator();
        if ("46000".equals(op) || "46002".equals(op) || "46007".equals(op) || "46008".equals(op)) {
            return PayCONST.SMS_YIDONG;
        } else if ("46001".equals(op) || "46006".equals(op) || "46009".equals(op)) {
            return PayCONST.SMS_LIANTONG;
        } else if ("46003".equals(op) || "46005".equals(op) || "46011".equals(op)) {
            return PayCONST.SMS_DIANXIN;
        }
        return PayCONST.SMS_NONE;
    }

    public static ApplicationInfo getAppInfo(Context context) {
        try {
            // GET_META_DATA is needed because without it ApplicationInfo.metaData stays null, and
            // getMetadata would then always find nothing.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getPkgInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the manifest meta-data value for key, or null if absent
     */
    public static Object getMetadata(Context context, String key) {
        ApplicationInfo info = getAppInfo(context);
        return info == null || info.metaData == null ? null : info.metaData.get(key);
    }
}
