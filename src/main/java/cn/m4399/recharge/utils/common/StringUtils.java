package cn.m4399.recharge.utils.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static int str2Int(String str, int dflt) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /**
     * @param rule comma list of amounts and/or inclusive "a-b" ranges, e.g. "10-50,100"
     * @return true if money is one of the amounts or inside one of the ranges
     */
    public static boolean match(String money, String rule) {
        if (isEmpty(money) || isEmpty(rule)) {
            return false;
        }
        int value = str2Int(money, -1);
        for (String part : rule.split(",")) {
            int dash = part.indexOf('-');
            if (dash < 0) {
                if (part.trim().equals(money)) {
                    return true;
                }
            } else {
                int min = str2Int(part.substring(0, dash).trim(), -1);
                int max = str2Int(part.substring(dash + 1).trim(), -1);
                if (value >= 0 && min <= value && value <= max) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String URLEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return true if str is non-empty and made of digits only
     */
    public static boolean checkDigitalString(String str) {
        return !isEmpty(str) && str.matches("[0-9]+");
    }

    /**
     * @return the text between the first match of beginRegex and the next match of endRegex, or
     * null if there is none
     */
    public static String extractSubstring(String src, String beginRegex, String endRegex) {
        if (src == null) {
            return null;
        }
        Matcher m = Pattern.compile(beginRegex + "(.*?)" + endRegex).matcher(src);
        return m.find() ? m.group(1) : null;
    }

    /**
     * @return the index of the amount equal to sum, else of the smallest amount above it, else of
     * the largest amount
     */
    public static int findBestMatchingSum(String sum, String[] amounts) {
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i].equals(sum)) {
                return i;
            }
        }
        int value = str2Int(sum, 0);
        int index = 0;
        for (int i = 0; i < amounts.length; i++) {
            int amount = str2Int(amounts[i], 0);
            int best = str2Int(amounts[index], 0);
            if (best < value ? amount > best : amount >= value && amount < best) {
                index = i;
            }
        }
        return index;
    }

    public static String generateSign(String mark, String extra, String time, String gameKey) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((mark + extra + time + gameKey).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean hasKeyword(String src, String keyword) {
        return src != null && src.contains(keyword);
    }

    /**
     * Turns half-width ASCII punctuation into its full-width form, so Chinese text lays out evenly.
     */
    public static String pucToSBC(String str) {
        if (str == null) {
            return null;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > 32 && c < 127 && !Character.isLetterOrDigit(c)) {
                chars[i] = (char) (c + 65248);
            }
        }
        return new String(chars);
    }

    /**
     * Formats template with value and applies each style over the part that shows value.
     */
    public static SpannableStringBuilder sectionFormat(String value, String template, CharacterStyle[] styles) {
        String text = String.format(template, value);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = value == null ? -1 : text.indexOf(value);
        if (start >= 0) {
            int end = start + value.length();
            for (CharacterStyle style : styles) {
                builder.setSpan(style, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
