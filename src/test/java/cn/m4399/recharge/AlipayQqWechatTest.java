package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.control.inquiry.InqManager;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.testsupport.Env;

import com.alipay.sdk.app.PayTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlipayQqWechatTest {
    /**
     * Finished results as success:message, in call order; tests read the last entry.
     */
    private final List<String> results = new ArrayList<String>();
    /**
     * Created on the first openChannel and reused; JUnit builds a new instance per test, so each
     * test inits once.
     */
    private Activity game;
    /**
     * Controller of the latest recharge page, used to pause and resume it.
     */
    private ActivityController<RechargeActivity> controller;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void alipayUnpaidByDefaultAndGoesToInquiryOn9000() throws Exception {
        RechargeActivity page = openChannel(77);
        // With no PayTask result queued the payment counts as unpaid: the page finishes, the game
        // hears false and no record is kept.
        StubServer.Order order = Env.payOn(page, "77");
        assertEquals("Stand-in Game", order.params.get("body"));
        Env.waitFor("cancel", page::isFinishing);
        assertTrue(results.get(results.size() - 1).startsWith("false:"));
        assertFalse(Env.hasRecord(order.porder));

        // Status 9000 yields a paid result, a stored record, a true report to the game and the
        // order queued for inquiry.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        page = openChannel(77);
        String porder = Env.payOn(page, "77").porder;
        PayResult result = Env.payResult(page);
        assertEquals(9000, result.getCode());
        assertTrue(Env.hasRecord(porder));
        assertTrue(results.get(results.size() - 1).startsWith("true:"));
        Env.waitFor("inquiry queued", () -> inquiring(porder));

        // Status 4000 with memo failed reaches the game as false:failed, the memo becoming the
        // message.
        PayTask.setNextResult("resultStatus={4000};memo={failed};result={}");
        page = openChannel(77);
        Env.click(page, "goto_pay");
        assertEquals(4000, Env.payResult(page).getCode());
        assertEquals("false:failed", results.get(results.size() - 1));
    }

    @Test
    public void qqWalletOpensQqThenInquiryOrShowsInstallTip() {
        RechargeActivity page = openChannel(39);
        Set<String> known = Env.knownOrders();
        Env.click(page, "goto_pay");
        // Without QQ installed, paying only toasts the install tip and the known orders stay
        // unchanged.
        assertEquals(FtnnRes.RStringStr("m4399_rec_qq_install_tips"), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(known, Env.knownOrders());

        Env.installApp("com.tencent.mobileqq", "mqqapi://");
        Env.click(page, "goto_pay");
        StubServer.Order order = Env.newOrder("39", known);
        Intent qq = Env.nextStarted("QQ");
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        // The QQ intent carries the new order number in its mqqapi URI.
        assertEquals("mqqapi://pay?order=" + order.porder + "&", qq.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Env.waitFor("inquiry page", () -> Env.shownPage(page) instanceof InquiryFragment);
        assertEquals(order.porder, Env.shownPage(page).getArguments().getString("porder"));
    }

    @Test
    public void wechatOpensWeixinThenInquiryOrShowsInstallTip() throws Exception {
        RechargeActivity page = openChannel(54);
        Set<String> known = Env.knownOrders();
        Env.click(page, "goto_pay");
        assertEquals(FtnnRes.RStringStr("m4399_rec_wx_install_tips"), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(known, Env.knownOrders());

        Env.installApp("com.tencent.mm", "weixin://");
        Env.click(page, "goto_pay");
        StubServer.Order order = Env.newOrder("54", known);
        // WeChat pay loads in a web view inside the GlassPayWebDialog fragment, with a Referer
        // header set on the request.
        Env.waitFor("wechat page", () -> page.getSupportFragmentManager().findFragmentByTag("GlassPayWebDialog") != null);
        WebView web = Env.webView(page, "GlassPayWebDialog");
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://pay.example/pay/wx?order=" + order.porder + "&", url);
        assertEquals("http://pay.shop.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        // The page redirects to weixin://, which the web view cannot load.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setInstanceFollowRedirects(false);
        String weixin = http.getHeaderField("Location");
        shadowOf(web).getWebViewClient().onReceivedError(web, -10, "unknown scheme", weixin);
        assertEquals(weixin, Env.nextStarted("WeChat").getDataString());
        // Pausing and resuming the page, as leaving for WeChat and coming back would, brings up
        // the inquiry page.
        controller.pause().resume();
        Env.waitFor("inquiry page", () -> Env.shownPage(page) instanceof InquiryFragment);
        assertEquals(order.porder, Env.shownPage(page).getArguments().getString("porder"));
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static boolean inquiring(String porder) throws Exception {
        // Reads the private static inqQueue by reflection and matches each Order's porder; false
        // when the order is not queued.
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
            game = Env.startGame(Env.recordFinished(results));
        }
        // Starts a recharge of "10" "coins", builds the RechargeActivity it asks for, switches it
        // to the channel's page and idles so that page is shown before returning.
        SingleOperateCenter.getInstance().recharge(game, "10", "coins");
        controller = Env.setUpRechargeActivity();
        RechargeActivity page = controller.get();
        page.switchPage(channel);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}
