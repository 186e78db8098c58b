package cn.m4399.recharge.ui.fragment.abs;

import android.content.Intent;
import android.net.Uri;

import cn.m4399.recharge.provider.AppEnv;

/**
 * Opens a link of a pay page (such as its instructions) in the browser.
 */
public class HyperBrowserFragment {

    public static void open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEnv.getAppContext().startActivity(intent);
    }
}
