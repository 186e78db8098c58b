package cn.m4399.recharge.control.strategy.sign;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The sign encoding shared with the server: Base64 (no wrap) of the UTF-8 text.
 */
public final class SignUtils {

    private SignUtils() {
    }

    public static String nativeEncode(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        try {
            return Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the decoded text, or null if s is not Base64
     */
    public static String nativeDecode(String s) {
        try {
            return new String(Base64.decode(s, Base64.NO_WRAP), "UTF-8");
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
