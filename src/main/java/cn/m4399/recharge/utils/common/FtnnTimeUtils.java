package cn.m4399.recharge.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server gives times as "yyyy-MM-dd HH:mm:ss". A time that does not parse makes between and
 * after false.
 */
public final class FtnnTimeUtils {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private FtnnTimeUtils() {
    }

    public static String formatDate(int unixSecs) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(unixSecs * 1000L));
    }

    /**
     * @return true if now is between start and end, both included
     */
    public static boolean between(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            long now = System.currentTimeMillis();
            return format.parse(start).getTime() <= now && now <= format.parse(end).getTime();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * @return true if now is at or after start
     */
    public static boolean after(String start) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(start).getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
