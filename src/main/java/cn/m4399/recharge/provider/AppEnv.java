/*
 * Keeps process-wide app state in static fields: the application context, the device's SMS type
 * and phone number, a network-info JSON string, and one shared image loader with its display
 * options. The singleton instance has no fields of its own and only carries the methods that write
 * these statics, so every getter returns null or 0 until init has run. init must come first, since
 * FtnnRes, PayPrefs, SystemUtils and the image loader setup all take the stored context.
 */
package cn.m4399.recharge.provider;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEnv {

    private static AppEnv instance;

    private static String telNum;
    private static int smsType;

    private static String networkInfo;
    private static Context mAppContext;
    private static DisplayImageOptions imageOptions;
    private static ImageLoader imageLoader;

    private AppEnv() {
    }

    public static AppEnv getInstance() {
        if (instance == null) {
            instance = new AppEnv();
        }
        return instance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static int getSmsType() {
        return smsType;
    }

    public static String getTelNum() {
        return telNum;
    }

    public static DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    private void initImageOptions() {
        // Loaded images fade in over 300 milliseconds.
        FadeInBitmapDisplayer fadeInBitmapDisplayer = new FadeInBitmapDisplayer(
                300);

        // One placeholder drawable is shown both for an empty URI and for a failed load; RGB_565
        // stores 2 bytes per pixel instead of the 4 of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(FtnnRes.RDrawable("m4399_rec_ftnnyb"))
                .showImageOnFail(FtnnRes.RDrawable("m4399_rec_ftnnyb"))
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(fadeInBitmapDisplayer).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Loader threads run at NORM_PRIORITY - 2, that is priority 3; LIFO ordering serves the
        // newest request first, and disk files are named by MD5 and capped at 16.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mAppContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(16).writeDebugLogs().build();

        imageLoader.init(config);
    }

    public void setNetworkInfo(String info) {
        networkInfo = info;
    }

    /**
     * Rewrites the stored string with a NETWORK_TYPE key taken from the current active network and
     * returns it. put replaces an existing key, so repeated calls keep a single entry. If the
     * stored text does not parse as JSON, it is returned unchanged.
     */
    public String getNetworkInfoWithType() {
        JSONObject json;
        try {
            json = new JSONObject(networkInfo);
            String netType = SystemUtils.getActiveNetworkType(mAppContext);
            json.put("NETWORK_TYPE", netType);
            networkInfo = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return networkInfo;
    }

    public void init(Context aContext) {
        // Holding the application context instead of the caller's keeps this static field from
        // pinning an Activity.
        mAppContext = aContext.getApplicationContext();

        FtnnRes.init(mAppContext);

        // Load preferences.
        PayPrefs.init(mAppContext);
        smsType = SystemUtils.getSMSType(mAppContext);
        telNum = SystemUtils.getTelNum(mAppContext);

        initImageOptions();
        initImageLoader();
    }
}
