/*
 * Thin wrapper over android.util.Log that logs every level under the single tag held in TAG. Each
 * level has two forms. The single-object form logs String.valueOf of its argument, so null prints
 * as "null". The string-plus-varargs form builds its text through text.
 */
package cn.m4399.recharge.utils.common;

import android.util.Log;

/**
 * Logs under the tag "FTNN". The two-argument forms take either a format with its args (when the
 * first string has a '%') or a tag followed by the message parts.
 */
public final class FtnnLog {

    private static final String TAG = "FTNN";

    private FtnnLog() {
    }

    private static String text(String first, Object... args) {
        // Formats only when there are args and first contains '%'. For example, text("x=%d", 5)
        // gives "x=5", text("Pay", "ok", 3) gives "Pay: ok 3", and text("Pay") gives "Pay:".
        if (args != null && args.length > 0 && first != null && first.indexOf('%') >= 0) {
            return String.format(first, args);
        }
        // String.valueOf keeps a null first from throwing; it prints as "null".
        StringBuilder sb = new StringBuilder(String.valueOf(first)).append(':');
        if (args != null) {
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
        }
        return sb.toString();
    }

    public static void v(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tagOrFormat, Object... args) {
        Log.v(TAG, text(tagOrFormat, args));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tagOrFormat, Object... args) {
        Log.d(TAG, text(tagOrFormat, args));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tagOrFormat, Object... args) {
        Log.i(TAG, text(tagOrFormat, args));
    }

    public static void w(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tagOrFormat, Object... args) {
        Log.w(TAG, text(tagOrFormat, args));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tagOrFormat, Object... args) {
        Log.e(TAG, text(tagOrFormat, args));
    }

    public static void wtf(Object msg) {
        Log.wtf(TAG, String.valueOf(msg));
    }

    public static void wtf(String tagOrFormat, Object... args) {
        Log.wtf(TAG, text(tagOrFormat, args));
    }
}
