package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.testsupport.Env;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void initLoadsOnlineConfigAndReportsWithTheGameCenterUdid() throws Exception {
        String udid = Env.registerGameCenter();
        Activity activity = Env.gameActivity();
        new OperateCenterConfig.Builder(activity).setGameKey("test-key").setGameName("Test").build();
        SingleOperateCenter.getInstance().init(activity, null);

        Env.waitFor("config", () -> RechargeSettings.getSettings() != null);
        assertEquals("Stand-in Game", RechargeSettings.getSettings().getGameName());
        assertFalse(SdkEnvironment.getInstance().getGameInfo().isAutoUpgrade());
        assertEquals(udid, SdkEnvironment.getInstance().getDeviceInfo().getUdid());

        Env.waitFor("state report", () -> !StubServer.collected().isEmpty());
        Map<String, String> post = StubServer.collected().get(0);
        assertTrue(post.get("action").startsWith("APP_"));
        assertEquals(udid, new JSONObject(post.get("device")).getString("UDID"));
        SingleOperateCenter.getInstance().destroy();
    }
}
