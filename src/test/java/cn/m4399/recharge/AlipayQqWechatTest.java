package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.control.inquiry.InqManager;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.testsupport.Env;

import com.alipay.sdk.app.PayTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlipayQqWechatTest {
    private final List<String> results = new ArrayList<String>();
    private Activity game;
    private ActivityController<RechargeActivity> controller;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void alipayUnpaidByDefaultAndGoesToInquiryOn9000() throws Exception {
        RechargeActivity page = openChannel(77);
        Set<String> known = known();
        click(page, "goto_pay");
        StubServer.Order order = newOrder("77", known);
        assertEquals("Stand-in Game", order.params.get("body"));
        Env.waitFor("cancel", page::isFinishing);
        assertTrue(results.get(results.size() - 1).startsWith("false:"));
        assertFalse(hasRecord(order.porder));

        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        page = openChannel(77);
        known = known();
        click(page, "goto_pay");
        String porder = newOrder("77", known).porder;
        PayResult result = resultOf(page);
        assertEquals(9000, result.getCode());
        assertTrue(hasRecord(porder));
        assertTrue(results.get(results.size() - 1).startsWith("true:"));
        Env.waitFor("inquiry queued", () -> inquiring(porder));

        PayTask.setNextResult("resultStatus={4000};memo={failed};result={}");
        page = openChannel(77);
        click(page, "goto_pay");
        assertEquals(4000, resultOf(page).getCode());
        assertEquals("false:failed", results.get(results.size() - 1));
    }

    @Test
    public void qqWalletOpensQqThenInquiryOrShowsInstallTip() {
        RechargeActivity page = openChannel(39);
        Set<String> known = known();
        click(page, "goto_pay");
        assertEquals(FtnnRes.RStringStr("m4399_rec_qq_install_tips"), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(known, known());

        installApp("com.tencent.mobileqq", "mqqapi://");
        click(page, "goto_pay");
        StubServer.Order order = newOrder("39", known);
        Intent qq = nextStarted("QQ");
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqapi://pay?order=" + order.porder + "&", qq.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Env.waitFor("inquiry page", () -> shown(page) instanceof InquiryFragment);
        assertEquals(order.porder, shown(page).getArguments().getString("porder"));
    }

    @Test
    public void wechatOpensWeixinThenInquiryOrShowsInstallTip() throws Exception {
        RechargeActivity page = openChannel(54);
        Set<String> known = known();
        click(page, "goto_pay");
        assertEquals(FtnnRes.RStringStr("m4399_rec_wx_install_tips"), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(known, known());

        installApp("com.tencent.mm", "weixin://");
        click(page, "goto_pay");
        StubServer.Order order = newOrder("54", known);
        Env.waitFor("wechat page", () -> page.getSupportFragmentManager().findFragmentByTag("GlassPayWebDialog") != null);
        WebView web = webView(page, "GlassPayWebDialog");
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://pay.example/pay/wx?order=" + order.porder + "&", url);
        assertEquals("http://pay.shop.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // The page redirects to weixin://, which the web view cannot load.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setInstanceFollowRedirects(false);
        String weixin = http.getHeaderField("Location");
        shadowOf(web).getWebViewClient().onReceivedError(web, -10, "unknown scheme", weixin);
        assertEquals(weixin, nextStarted("WeChat").getDataString());
        controller.pause().resume();
        Env.waitFor("inquiry page", () -> shown(page) instanceof InquiryFragment);
        assertEquals(order.porder, shown(page).getArguments().getString("porder"));
    }

    // ---- helpers ----

    private static WebView webView(FragmentActivity page, String tag) {
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        return (WebView) dialog.getView().findViewById(FtnnRes.RId("pay_webview"));
    }

    @SuppressWarnings("unchecked")
    private static boolean inquiring(String porder) throws Exception {
        Field queue = InqManager.class.getDeclaredField("inqQueue");
        queue.setAccessible(true);
        for (Object o : (Collection<Object>) queue.get(null)) {
            if (porder.equals(((Order) o).getPorder())) {
                return true;
            }
        }
        return false;
    }

    /** Inits the SDK once per test as a game would, starts a recharge and opens the channel's page. */
    private RechargeActivity openChannel(int channel) {
        if (game == null) {
            Env.registerGameCenter();
            game = Env.gameActivity();
            new OperateCenterConfig.Builder(game).setGameKey("test-key").setGameName("Test").build();
            SingleOperateCenter.getInstance().init(game, new SingleOperateCenter.SingleRechargeListener() {
                @Override
                public void onRechargeFinished(boolean success, String message) {
                    results.add(success + ":" + message);
                }

                @Override
                public boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder order) {
                    return true;
                }
            });
        }
        SingleOperateCenter.getInstance().recharge(game, "10", "coins");
        Intent intent = nextStarted("recharge page");
        controller = Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        RechargeActivity page = controller.get();
        page.switchPage(channel);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static Intent nextStarted(String what) {
        Intent[] next = new Intent[1];
        Env.waitFor(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void click(FragmentActivity page, String id) {
        page.findViewById(FtnnRes.RId(id)).performClick();
    }

    /** Porders the stand-in holds now. */
    private static Set<String> known() {
        Set<String> porders = new HashSet<String>();
        for (StubServer.Order o : StubServer.orders()) {
            porders.add(o.porder);
        }
        return porders;
    }

    /** Waits for an order of the channel that is not among the known ones. */
    private static StubServer.Order newOrder(String channel, Set<String> known) {
        StubServer.Order[] found = new StubServer.Order[1];
        Env.waitFor("order " + channel, () -> {
            for (StubServer.Order o : StubServer.orders()) {
                if (o.channel.equals(channel) && !known.contains(o.porder)) {
                    found[0] = o;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Fragment shown(FragmentActivity page) {
        return page.getSupportFragmentManager().findFragmentById(FtnnRes.RId("frag_content"));
    }

    private static PayResult resultOf(FragmentActivity page) {
        Env.waitFor("result page", () -> shown(page) instanceof PayResultFragment);
        return shown(page).getArguments().getParcelable("pay_result");
    }

    private static boolean hasRecord(String porder) {
        for (Order o : cn.m4399.recharge.provider.order.OrderManager.getInstance().getOrders()) {
            if (porder.equals(o.getPorder())) {
                return true;
            }
        }
        return false;
    }

    private static void installApp(String pkg, String scheme) {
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
