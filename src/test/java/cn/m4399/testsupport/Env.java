package cn.m4399.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.m4399.gamecenter.GameCenterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the tests share: the game's activity, the game-center stand-in, a wait that keeps the
 * main looper running while the SDK's threads talk to the stand-in server, the SDK start as a game
 * does it, and the look-ups and taps on the recharge screen.
 */
public final class Env {
    private Env() {
    }

    public static Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Registers the game-center stand-in for the intent GameCenterChannel binds; returns its udid. */
    public static String registerGameCenter() {
        GameCenterService service = Robolectric.buildService(GameCenterService.class).create().get();
        Intent intent = new Intent("com.m4399.gamecenter.aidl.channel.service");
        intent.setPackage("com.m4399.gamecenter");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.m4399.gamecenter", GameCenterService.class.getName()),
                service.onBind(intent));
        return service.getUdid();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run for the given time. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Builds the game's config (key "test-key", name "Test") and inits the SDK on the activity. */
    public static void initSdk(Activity game, SingleOperateCenter.SingleRechargeListener listener) {
        new OperateCenterConfig.Builder(game).setGameKey("test-key").setGameName("Test").build();
        SingleOperateCenter.getInstance().init(game, listener);
    }

    /** Registers the game-center stand-in, opens the game's activity and inits the SDK on it. */
    public static Activity startGame(SingleOperateCenter.SingleRechargeListener listener) {
        registerGameCenter();
        Activity game = gameActivity();
        initSdk(game, listener);
        return game;
    }

    /** A game listener that adds "success:message" of every finished recharge to the list and takes every delivery. */
    public static SingleOperateCenter.SingleRechargeListener recordFinished(List<String> finished) {
        return new SingleOperateCenter.SingleRechargeListener() {
            @Override
            public void onRechargeFinished(boolean success, String message) {
                finished.add(success + ":" + message);
            }

            @Override
            public boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder order) {
                return true;
            }
        };
    }

    /** Waits for the next activity intent the app starts and returns it. */
    public static Intent nextStarted(String what) {
        Intent[] next = new Intent[1];
        waitFor(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the intent of the recharge screen and sets RechargeActivity up from it. */
    public static ActivityController<RechargeActivity> setUpRechargeActivity() {
        return Robolectric.buildActivity(RechargeActivity.class, nextStarted("recharge page")).setup();
    }

    /** Starts a recharge from the game's activity and returns the recharge screen it opens. */
    public static RechargeActivity openRecharge(Activity game, String amount, String subject) {
        SingleOperateCenter.getInstance().recharge(game, amount, subject);
        return setUpRechargeActivity().get();
    }

    /** The page the recharge screen shows now: the fragment in its frag_content container. */
    public static Fragment shownPage(FragmentActivity page) {
        return page.getSupportFragmentManager().findFragmentById(FtnnRes.RId("frag_content"));
    }

    /** Waits for the result page and returns the PayResult it shows. */
    public static PayResult payResult(FragmentActivity page) {
        waitFor("result page", () -> shownPage(page) instanceof PayResultFragment);
        return shownPage(page).getArguments().getParcelable("pay_result");
    }

    /** Taps the view with the given id name. */
    public static void click(Activity page, String idName) {
        page.findViewById(FtnnRes.RId(idName)).performClick();
    }

    /** The text of the TextView with the given id name. */
    public static String text(Activity page, String idName) {
        return ((TextView) page.findViewById(FtnnRes.RId(idName))).getText().toString();
    }

    /** The text of the TextView with the given id name below root. */
    public static String text(View root, String idName) {
        return ((TextView) root.findViewById(FtnnRes.RId(idName))).getText().toString();
    }

    /** The web view (pay_webview) of the dialog fragment with the given tag. */
    public static WebView webView(FragmentActivity page, String tag) {
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        return (WebView) dialog.getView().findViewById(FtnnRes.RId("pay_webview"));
    }

    /** Porders the stand-in server holds now. */
    public static Set<String> knownOrders() {
        Set<String> porders = new HashSet<String>();
        for (StubServer.Order o : StubServer.orders()) {
            porders.add(o.porder);
        }
        return porders;
    }

    /** Waits for an order of the channel at the stand-in that is not among the known ones. */
    public static StubServer.Order newOrder(String channel, Set<String> known) {
        StubServer.Order[] found = new StubServer.Order[1];
        waitFor("order " + channel, () -> {
            for (StubServer.Order o : StubServer.orders()) {
                if (o.channel.equals(channel) && !known.contains(o.porder)) {
                    found[0] = o;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps goto_pay and waits for the stand-in to hold a new order of the channel. */
    public static StubServer.Order payOn(Activity page, String channel) {
        Set<String> known = knownOrders();
        click(page, "goto_pay");
        return newOrder(channel, known);
    }

    /** The order the SDK's order store keeps under porder, or null. */
    public static Order storedOrder(String porder) {
        for (Order o : cn.m4399.recharge.provider.order.OrderManager.getInstance().getOrders()) {
            if (porder.equals(o.getPorder())) {
                return o;
            }
        }
        return null;
    }

    /** Whether the SDK's order store keeps an order under porder. */
    public static boolean hasRecord(String porder) {
        return storedOrder(porder) != null;
    }

    /** Installs a host app of the package that opens links of the scheme. */
    public static void installApp(String pkg, String scheme) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent().setData(Uri.parse(scheme)), ri);
    }
}
