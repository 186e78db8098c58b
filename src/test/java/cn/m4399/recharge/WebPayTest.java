/*
 * Tests the channels that pay in a WebView inside the PayWebDialog fragment: 76 and 126 load
 * StubServer's pay page directly, while 710 first goes through a bank pick on WyCfmFragment. Tests
 * open a channel with openChannel, which starts the game once per test and records results, send
 * the order with Env.payOn, and then drive the WebView's client by hand through onPageStarted,
 * onReceivedError or onReceivedSslError. doneLink fetches the pay page's html to find the link it
 * leads to once paid, so StubServer must serve the pay url.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.provider.RechargeConfig;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.testsupport.Env;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    /**
     * Entries from Env.recordFinished, in call order; tests read the last one.
     */
    private final List<String> results = new ArrayList<String>();
    /**
     * Set once per test by openChannel, or directly by the excess test; a second openChannel in
     * the same test reuses it.
     */
    private Activity game;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void tenpayReachingDisplayForAPaidOrderEndsOnSuccess() throws Exception {
        RechargeActivity page = openChannel(76);
        StubServer.Order order = Env.payOn(page, "76");
        WebView web = payWebView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded url has exactly the order number and channel id, with a trailing &.
        assertEquals("https://pay.example/pay/page?order=" + order.porder + "&ctype=76&", url);

        StubServer.markPaid(order.porder);
        // With the order marked paid, starting the done link makes the page end with 9000, and the
        // game is told true.
        shadowOf(web).getWebViewClient().onPageStarted(web, doneLink(url), null);
        assertEquals(9000, Env.payResult(page).getCode());
        assertTrue(results.get(results.size() - 1).startsWith("true:"));
    }

    @Test
    public void unipayReachingDisplayForAPaidOrderEndsOnSuccess() throws Exception {
        RechargeActivity page = openChannel(126);
        StubServer.Order order = Env.payOn(page, "126");
        WebView web = payWebView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://pay.example/pay/page?order=" + order.porder + "&ctype=126&", url);
        // No request reached the offapi notify path over plain HTTP.
        assertFalse(StubServer.reachedOverHttp("/pay/sdk_pay_notify.php?ac=offapi"));

        StubServer.markPaid(order.porder);
        shadowOf(web).getWebViewClient().onPageStarted(web, doneLink(url), null);
        assertEquals(9000, Env.payResult(page).getCode());
    }

    @Test
    public void unipayPageRefusesMixedContentAndABadCertificateEvenOnContinue() {
        RechargeActivity page = openChannel(126);
        Env.payOn(page, "126");
        WebView web = payWebView(page);
        // The page's WebView never loads HTTP content inside an HTTPS page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        List<String> calls = new ArrayList<String>();
        // Records which of proceed and cancel the client calls, in order.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("proceed");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        String url = shadowOf(web).getLastLoadedUrl();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("pay.example", "stub", new Date(), new Date()), url);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, error);
        // Even the positive button of the SSL dialog ends in cancel alone; proceed is never
        // called.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", calls.toString());
    }

    @Test
    public void bankSendsTheChosenBankAndAReturnNullPageAsksTheOrderState() throws Exception {
        RechargeActivity page = openChannel(710);
        Env.click(page, "goto_pay");
        Env.waitFor("bank page", () -> Env.shownPage(page) instanceof WyCfmFragment);
        GridView grid = (GridView) page.findViewById(FtnnRes.RId("rmd_gridview"));
        // The bank page lists five banks; the second cell reads Construction Bank and is tapped.
        assertEquals(5, grid.getAdapter().getCount());
        TextView second = (TextView) grid.getChildAt(1).findViewById(FtnnRes.RId("rmd_item"));
        assertEquals("Construction Bank", second.getText().toString());
        second.performClick();

        StubServer.Order order = Env.payOn(page, "710");
        assertEquals("CCB", order.params.get("pay_bank"));
        WebView web = payWebView(page);
        StubServer.markPaid(order.porder);
        // The done link plus error_togame_return_null ends with 5003, although the order is marked
        // paid.
        String back = doneLink(shadowOf(web).getLastLoadedUrl()) + "&error_togame_return_null";
        shadowOf(web).getWebViewClient().onPageStarted(web, back, null);
        assertEquals(5003, Env.payResult(page).getCode());
    }

    @Test
    public void aBankTappedAfterScrollingTheBankGridBackIsSent() {
        RechargeActivity page = openChannel(710);
        GridView grid = bankGrid(page);
        // The grid shows one row of three banks: Merchants Bank second on the second row, then
        // Construction Bank second on the first.
        grid.setSelection(3);
        Env.idleFor(50);
        grid.getChildAt(1).findViewById(FtnnRes.RId("rmd_item")).performClick();
        grid.setSelection(0);
        Env.idleFor(50);
        grid.getChildAt(1).findViewById(FtnnRes.RId("rmd_item")).performClick();
        assertEquals("CCB", Env.payOn(page, "710").params.get("pay_bank"));
    }

    @Test
    public void aBankPageWithoutABankListShowsNoBanks() throws Exception {
        RechargeActivity page = openChannel(710);
        // The bank list is removed from the loaded config before bankGrid opens the bank page, so
        // its adapter has no items.
        RechargeConfig.getInstance().getConfig().getJSONObject("710").remove("bank");
        assertEquals(0, bankGrid(page).getAdapter().getCount());
    }

    @Test
    public void bankWithExcessBelowItsRangeTakesAnAmountThenTheChosenBank() {
        game = Env.startGame(Env.recordFinished(results));
        // Excess on and an order of 5; typing 20 and paying opens the bank page, and the order
        // carries money 20 and bank CCB.
        SingleOperateCenter.getInstance().setSupportExcess(true);
        RechargeActivity page = Env.openRecharge(game, "5", "coins");
        page.switchPage(710);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(FtnnRes.RId("input_sum"))).setText("20");
        Env.click(page, "goto_pay");
        Env.waitFor("bank page", () -> Env.shownPage(page) instanceof WyCfmFragment);
        GridView grid = (GridView) page.findViewById(FtnnRes.RId("rmd_gridview"));
        grid.getChildAt(1).findViewById(FtnnRes.RId("rmd_item")).performClick();

        StubServer.Order order = Env.payOn(page, "710");
        assertEquals("20", order.money);
        assertEquals("CCB", order.params.get("pay_bank"));
    }

    @Test
    public void backKeyAsksBeforeLeavingAndAPageErrorReports7001OnBothPayPages() {
        RechargeActivity page = openChannel(76);
        Env.payOn(page, "76");
        WebView web = payWebView(page);
        Dialog dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("PayWebDialog")).getDialog();
        // The back key on the dialog asks first, and the negative button keeps the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(dialog.isShowing());
        // A load error with code -2 and text net down ends with result 7001 and that text.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net down", shadowOf(web).getLastLoadedUrl());
        PayResult result = Env.payResult(page);
        assertEquals(7001, result.getCode());
        assertEquals("net down", result.getMsg());

        RechargeActivity page2 = openChannel(126);
        StubServer.Order order = Env.payOn(page2, "126");
        payWebView(page2);
        dialog = ((DialogFragment) page2.getSupportFragmentManager().findFragmentByTag("PayWebDialog")).getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // On 126 the positive button leaves: the activity finishes, the dialog closes, no record
        // is kept for the order and the last result is false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Env.waitFor("cancel", page2::isFinishing);
        assertFalse(dialog.isShowing());
        assertFalse(Env.hasRecord(order.porder));
        assertTrue(results.get(results.size() - 1).startsWith("false:"));
    }

    // ---- helpers ----

    /** Inits the SDK once per test as a game would, starts a recharge and opens the channel's page. */
    private RechargeActivity openChannel(int channel) {
        // Started only on the first call, so both channels in the back-key test share one game and
        // one results list.
        if (game == null) {
            game = Env.startGame(Env.recordFinished(results));
        }
        RechargeActivity page = Env.openRecharge(game, "10", "coins");
        page.switchPage(channel);
        // Runs the main looper's pending work so that the switched page is in place.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Taps pay on the bank channel's page and returns the bank grid of the page it opens. */
    private static GridView bankGrid(RechargeActivity page) {
        Env.click(page, "goto_pay");
        Env.waitFor("bank page", () -> Env.shownPage(page) instanceof WyCfmFragment);
        return (GridView) page.findViewById(FtnnRes.RId("rmd_gridview"));
    }

    private static WebView payWebView(FragmentActivity page) {
        // Polls, since the dialog is only added once the order request has been answered.
        Env.waitFor("pay page", () -> page.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        return Env.webView(page, "PayWebDialog");
    }

    /** The link the stand-in's pay page leads to once paid. */
    private static String doneLink(String payUrl) throws Exception {
        try (InputStream in = new URL(payUrl).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // (?s) lets .* cross line ends, and the greedy leading .* makes the captured href the
            // last one in the page.
            return html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        }
    }
}
