/*
 * Static file helpers that find a file on external storage or in the app cache, and write or read
 * a whole file as UTF-8 text. Both write and read report failure through their return value (false
 * or null) instead of throwing IOException. Each closes its stream in finally through close, which
 * accepts the null stream left when opening failed.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FtnnIOUtils {

    private FtnnIOUtils() {
    }

    /**
     * True only when external storage is mounted for reading and writing, so
     * MEDIA_MOUNTED_READ_ONLY counts as not mounted.
     */
    public static boolean checkExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return the file in the external storage root, or null when it is not mounted
     */
    public static File getExternalFile(String name) {
        if (!checkExternalStorage()) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    public static File getCacheFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * Replaces the file's content with str (UTF-8).
     */
    public static boolean writeFile(File file, String str) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is gone even if the
            // write then fails.
            out = new FileOutputStream(file);
            out.write(str.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * @return the whole file as UTF-8 text, or null if it cannot be read
     */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Collects the bytes in 1024-byte chunks and decodes them once at the end, so a
            // multi-byte UTF-8 character split across two chunks still decodes correctly.
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
