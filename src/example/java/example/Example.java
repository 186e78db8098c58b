/*
 * Runs the host's flow end to end on Robolectric. It starts the local server and registers the
 * game center, builds an activity whose APK is a small file it writes itself, and starts the SDK
 * through OperateHelper. It waits for the SDK to install its settings and prints them. It then
 * runs an upgrade check and a recharge, lists the pay types shown on the recharge page, prints
 * what the helper reported and destroys the helper.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.testsupport.Env;

import com.ralledor.redwolf.OperateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The host's part, on Robolectric: a game activity starts the SDK through OperateHelper against the
 * stand-in server and the game-center stand-in, asks for an upgrade check and a recharge of -Damount, and prints what came back.
 * Run: mvn -q test -Dtest=Example -Damount=10
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Each step must finish before the next one starts: settings must exist before they are
     * printed, and the check result must exist before the recharge starts.
     */
    @Test
    public void run() throws Exception {
        StubServer.start();
        Env.registerGameCenter();
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The APK file is written into the activity's files dir and sourceDir is pointed at it.
        // Any code that reads the app's own APK through sourceDir then reads these bytes.
        File apk = new File(game.getFilesDir(), "game.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write("the game's own apk".getBytes("UTF-8"));
        out.close();
        game.getApplicationInfo().sourceDir = apk.getPath();

        final OperateHelper helper = new OperateHelper(game, "example-key", "Example Game");
        // Init runs asynchronously, so this waits until RechargeSettings.getSettings() is
        // non-null, which happens once Builder.create() has run.
        Env.waitFor("init", () -> RechargeSettings.getSettings() != null);
        RechargeSettings settings = RechargeSettings.getSettings();
        System.out.println("config: game=" + settings.getGameName() + ", currency="
                + settings.getGameCurrency().getName() + " x" + settings.getGameCurrency().getRatio()
                + ", order lifetime=" + settings.getPorderLifeTime() + " h, udid from the game center="
                + SdkEnvironment.getInstance().getDeviceInfo().getUdid());

        // A one-element array lets the anonymous listener store its result, because a captured
        // local must be effectively final.
        final UpgradeInfo[] check = new UpgradeInfo[1];
        helper.doCheck(new Callbacks.OnCheckFinishedListener() {
            public void onCheckResponse(UpgradeInfo info) {
                check[0] = info;
            }
        });
        Env.waitFor("upgrade check", () -> check[0] != null);
        System.out.println("upgrade check: " + check[0].getResultCode() + " " + check[0].getResultMsg());

        // The amount comes from -Damount and defaults to "10" when the property is unset.
        String amount = System.getProperty("amount", "10");
        helper.recharge(amount, "example goods");
        // Runs the tasks queued on the main looper, so that the startActivity issued by the
        // recharge has happened before the next call checks for it.
        ShadowLooper.idleMainLooper();
        // Robolectric records started activities instead of launching them. A null intent means no
        // page was opened, and the pay-type listing is then skipped.
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent != null) {
            // The recorded intent has to be driven through the activity lifecycle by hand so the
            // page inflates its grid.
            RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
            GridView grid = (GridView) screen.findViewById(FtnnRes.RId("payment_gridview"));
            StringBuilder types = new StringBuilder();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // The separator is skipped for the first item, so three items print as "a, b, c".
                types.append(i == 0 ? "" : ", ").append(((PayIco) grid.getAdapter().getItem(i)).name);
            }
            System.out.println("pay types for " + amount + ": " + types);
            // Finishing the page and idling the looper lets the page's close-time callbacks run
            // before the reports are read.
            screen.finish();
            ShadowLooper.idleMainLooper();
        }
        for (String report : helper.reports) {
            System.out.println("reported: " + report);
        }
        // Releases what the helper set up; it comes last because the reports above are read from
        // the helper.
        helper.destroy();
    }
}
