/*
 * Wraps one private SharedPreferences file. Reads fall back to the given default, and each setter
 * writes synchronously with commit instead of apply.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value strings kept in the SharedPreferences file named dir + "_" + name.
 */
public class PropertyUtils {

    private final SharedPreferences prefs;

    public PropertyUtils(Context context, String dir, String name) {
        prefs = context.getSharedPreferences(dir + "_" + name, Context.MODE_PRIVATE);
    }

    public String getProperty(String key, String dflt) {
        return prefs.getString(key, dflt);
    }

    public void setProperty(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * All entries go through one editor and one commit, so they are stored together instead of
     * with one write per key.
     */
    public void setProperties(HashMap<String, String> properties) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
