package cn.m4399.recharge.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Recharge preferences kept in SharedPreferences; init must run first (AppEnv.init does it).
 */
public class PayPrefs {

    private static final String PREFS_NAME = "m4399_rec_pay_prefs";
    private static final String KEY_EXIT_CONFIRM_SHOWN = "exit_confirm_shown";
    private static final String KEY_MCARD_MODE = "mcard_mode";
    private static final String KEY_LAST_MCARD_ID = "last_mcard_id";
    private static final String KEY_SMS_ENABLED = "sms_enabled";
    private static final String KEY_PAY_RECORD = "pay_record_";
    private static final String KEY_RECORD_STATE = "record_state";

    private static SharedPreferences prefs;

    /**
     * Whether the current payment has reported its result; not kept across processes.
     */
    private static boolean payFinished;
    private static boolean exitConfirmShown;
    private static int mcardMode;
    private static int lastMcardId;
    private static boolean smsEnabled;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        exitConfirmShown = prefs.getBoolean(KEY_EXIT_CONFIRM_SHOWN, false);
        mcardMode = prefs.getInt(KEY_MCARD_MODE, 0);
        lastMcardId = prefs.getInt(KEY_LAST_MCARD_ID, -1);
        smsEnabled = prefs.getBoolean(KEY_SMS_ENABLED, false);
    }

    public static boolean isPayFinished() {
        return payFinished;
    }

    public static void setPayFinished(boolean finished) {
        payFinished = finished;
    }

    /**
     * The exit confirm is shown once.
     */
    public static boolean isExitConfirmNeeded() {
        return !exitConfirmShown;
    }

    public static void markExitConfirmShown() {
        exitConfirmShown = true;
        prefs.edit().putBoolean(KEY_EXIT_CONFIRM_SHOWN, true).apply();
    }

    /**
     * 0 picks the default card; otherwise the last used card.
     */
    public static int getMcardMode() {
        return mcardMode;
    }

    public static int getLastMcardId() {
        return lastMcardId;
    }

    public static boolean isSmsEnabled() {
        return smsEnabled;
    }

    /**
     * Writes the values above back to the preferences.
     */
    public static void save() {
        prefs.edit()
                .putBoolean(KEY_EXIT_CONFIRM_SHOWN, exitConfirmShown)
                .putInt(KEY_MCARD_MODE, mcardMode)
                .putInt(KEY_LAST_MCARD_ID, lastMcardId)
                .putBoolean(KEY_SMS_ENABLED, smsEnabled)
                .apply();
    }

    /**
     * Drops the pay record of the pay type id.
     */
    public static void removePayRecord(int id) {
        prefs.edit().remove(KEY_PAY_RECORD + id).apply();
    }

    public static void clearRecordState() {
        prefs.edit().remove(KEY_RECORD_STATE).apply();
    }
}
