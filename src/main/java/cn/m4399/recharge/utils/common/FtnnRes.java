package cn.m4399.recharge.utils.common;

import android.content.Context;

/**
 * Resources looked up by name in the host package, since the SDK has no R class of its own.
 * init must run before any lookup.
 */
public final class FtnnRes {

    private static Context sContext;

    private FtnnRes() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static int R(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int RId(String name) {
        return R(name, "id");
    }

    public static int RLayout(String name) {
        return R(name, "layout");
    }

    public static int RString(String name) {
        return R(name, "string");
    }

    public static int RDrawable(String name) {
        return R(name, "drawable");
    }

    public static int RStyle(String name) {
        return R(name, "style");
    }

    /**
     * Throws (NullPointerException or Resources.NotFoundException) for a null or unknown name.
     */
    public static String RStringStr(String name) {
        return sContext.getResources().getString(RString(name));
    }

    public static String RStringStr(String name, Object... args) {
        return sContext.getResources().getString(RString(name), args);
    }
}
