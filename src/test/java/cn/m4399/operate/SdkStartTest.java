/*
 * Robolectric tests that start the SDK against a stub server and check what it loads, caches and
 * reports. The stub server is started once for the class and collects every POST it receives. Each
 * test records the collection size before acting and looks only at posts after that index.
 * Asynchronous results are awaited by polling with Env.waitFor, and each test ends by destroying
 * the operate center.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.operate.control.collect.DataCollector;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.testsupport.Env;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Makes a game activity, inits the SDK on it with a null second argument, and returns the
     * activity for recharge calls and for use as a Context.
     */
    private static Activity init() {
        Activity activity = Env.gameActivity();
        Env.initSdk(activity, null);
        return activity;
    }

    private static Map<String, String> postAfter(final int from, final String path, final String action) {
        // A one-element array gives the lambda a slot it can write, since captured locals must be
        // effectively final.
        final Map<String, String>[] found = new Map[1];
        Env.waitFor(path + " " + action, () -> {
            List<Map<String, String>> posts = StubServer.collected();
            // Only posts from index from onward are scanned, and the loop does not stop at a
            // match, so the last matching post wins. A null action accepts any action.
            for (Map<String, String> post : posts.subList(from, posts.size())) {
                if (post.get("path").endsWith(path) && (action == null || action.equals(post.get("action")))) {
                    found[0] = post;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void initLoadsOnlineConfigAndReportsWithTheGameCenterUdid() throws Exception {
        Env.registerGameCenter();
        // A channel set earlier, multi-channel packages on, and no channel entry in the APK.
        Application app = RuntimeEnvironment.getApplication();
        // The later check on CANAL_IDENTIFIER expects this stored value in the device report.
        app.getSharedPreferences("ope_sdk_device", 0).edit().putString("CANAL_IDENTIFIER", "ch1").commit();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putBoolean("FTNN_FLAG_ENABLE_CHANNEL", true);
        // Taken before init so that posts from earlier tests are left out.
        int from = StubServer.collected().size();
        init();

        // The udid is asked for once per process: an earlier init in this JVM may have got it.
        Env.waitFor("udid", () -> String.valueOf(SdkEnvironment.getInstance().getDeviceInfo().getUdid()).startsWith("gc-"));
        // Read after the wait succeeded, so it holds the value starting with "gc-", which is later
        // compared with the report's UDID.
        String udid = SdkEnvironment.getInstance().getDeviceInfo().getUdid();
        Env.waitFor("config", () -> RechargeSettings.getSettings() != null);
        assertEquals("Stand-in Game", RechargeSettings.getSettings().getGameName());
        assertFalse(SdkEnvironment.getInstance().getGameInfo().isAutoUpgrade());
        assertFalse(StubServer.reachedOverHttp("/openapi/game-config.html"));

        Map<String, String> report = postAfter(from, "collect-single.html", null);
        assertTrue(report.get("action").startsWith("APP_"));
        // The device field is itself a JSON string, parsed here to read its entries.
        assertEquals(udid, new JSONObject(report.get("device")).getString("UDID"));
        assertEquals("ch1", new JSONObject(report.get("device")).getString("CANAL_IDENTIFIER"));
        assertNotNull(postAfter(from, "heartbeat.html", null).get("device"));

        // Screen off: the reporter's next run reports the app as resigned.
        int beforeScreenOff = StubServer.collected().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        postAfter(beforeScreenOff, "collect-single.html", "APP_WILL_RESIGN_ACTIVE");

        // destroy unregisters the screen receiver.
        SingleOperateCenter.getInstance().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver instanceof DataCollector.GameStateBroadcastReceiver);
        }
    }

    @Test
    public void rechargeFallsBackToTheCachedConfigWhenTheServerIsDown() {
        PropertyUtils cache = new PropertyUtils(init(), "ope_sdk", "online_config");
        // A non-empty cached online_config is the precondition for the fallback checked below.
        Env.waitFor("cached config", () -> !cache.getProperty("online_config", "").isEmpty());
        SingleOperateCenter.getInstance().destroy();

        // A server that is down, then one that answers code 100 without a result.
        for (boolean down : new boolean[]{true, false}) {
            // The first pass has down true and the result-less flag false; the second pass
            // reverses them, so each failure mode is tried alone.
            StubServer.setConfigDown(down);
            StubServer.setConfigWithoutResult(!down);
            try {
                Activity activity = init();
                SingleOperateCenter.getInstance().recharge(activity, "10", "gold");
                Env.waitFor("recharge screen", () -> {
                    // Passes only when the next started activity is RechargeActivity, meaning
                    // recharge opened its screen despite the failing config.
                    Intent next = shadowOf(activity).getNextStartedActivity();
                    return next != null && RechargeActivity.class.getName().equals(next.getComponent().getClassName());
                });
            } finally {
                // The flags are reset and the center destroyed even when a wait fails, so the next
                // pass and later tests start with a working config server.
                StubServer.setConfigDown(false);
                StubServer.setConfigWithoutResult(false);
                SingleOperateCenter.getInstance().destroy();
            }
        }
    }
}
