/*
 * Drives the card pay channels of RechargeActivity under Robolectric against StubServer, which
 * records each order request. Each test opens a recharge through openRecharge, switches to a
 * channel page by id, fills serial and password with fill, and taps goto_pay through Env. Refused
 * input is read back from the latest dialog by shownMessage. A sent order is followed by cardPage,
 * which waits for the PayWebDialog fragment, matches its url to the StubServer order and checks
 * that the WebView loaded it. StubServer switches set by a test are turned off again in finally
 * blocks, so later tests see the default server.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.CaptchaDialog;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.testsupport.Env;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    /**
     * Sixteen digits, used as serial and as password; channel 72 takes this length, while three
     * digits are refused with a message that gives 16 as both bounds.
     */
    private static final String SIXTEEN = "1234567890123456";

    /**
     * Runs once before any test of the class, so StubServer is up before the first recharge talks
     * to it.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void singleCardRefusesAWrongLengthAndOpensTheCardPageForAWellFormedOne() {
        RechargeActivity page = openRecharge(null);
        // switchPage takes the channel id; the idle lets the page change finish before its fields
        // are looked up.
        page.switchPage(72);
        Env.idleFor(50);
        // Order count before any tap, so the equality below shows that the refused inputs produced
        // no order.
        int before = StubServer.orders().size();

        // A three-digit serial; the expected text is formatted with the channel's configured name
        // and 16 as both the minimum and the maximum length.
        fill(page, "123", SIXTEEN);
        Env.click(page, "goto_pay");
        String name = PayTypeManager.getPayTypeById(72).config.name;
        assertEquals(String.format(FtnnRes.RStringStr("m4399_rec_error_serial"), name, 16, 16), shownMessage());
        // A well-formed serial with an empty password gets the separate empty-field message
        // instead.
        fill(page, SIXTEEN, "");
        Env.click(page, "goto_pay");
        assertEquals(FtnnRes.RStringStr("m4399_rec_empty_serial_passwd"), shownMessage());
        assertEquals(before, StubServer.orders().size());

        // Both fields well formed: this time an order is made, and the serial and password arrive
        // as kastr and kapwd.
        fill(page, SIXTEEN, "6543210987654321");
        Env.click(page, "goto_pay");
        StubServer.Order order = cardPage(page, "72");
        assertEquals(SIXTEEN, order.params.get("kastr"));
        assertEquals("6543210987654321", order.params.get("kapwd"));
    }

    @Test
    public void multiCardPaysFromTheConfirmPage() {
        RechargeActivity page = openRecharge(null);
        page.switchPage(73);
        Env.idleFor(50);
        // Page 73 lists card types in card_type_gridview; the loop taps the cell whose label
        // equals channel 74's configured name, and it scans only the children laid out.
        GridView grid = (GridView) page.findViewById(FtnnRes.RId("card_type_gridview"));
        String name = PayTypeManager.getPayTypeById(74).config.name;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView card = (TextView) grid.getChildAt(i).findViewById(FtnnRes.RId("rmd_item"));
            if (name.equals(card.getText().toString())) {
                card.performClick();
            }
        }
        Env.click(page, "goto_pay");
        // Paying from the type page opens MultiCardCfmFragment, and the activity's current page id
        // becomes 74, the type that was picked.
        Env.waitFor("confirm page", () -> Env.shownPage(page) instanceof MultiCardCfmFragment);
        assertEquals(74, page.getCurrentPageId());

        // A 15-digit serial and a 19-digit password are accepted on channel 74, and the order goes
        // to channel 74's card page.
        fill(page, "123456789012345", "1234567890123456789");
        Env.click(page, "goto_pay");
        cardPage(page, "74");
    }

    @Test
    public void unusualRequestAsksForTheCaptchaAndSendsTheOrderAgain() {
        // StubServer demands a captcha for orders until this is reset in finally.
        StubServer.setCaptchaRequired(true);
        try {
            RechargeActivity page = openRecharge(null);
            page.switchPage(72);
            Env.idleFor(50);
            int before = StubServer.orders().size();
            fill(page, SIXTEEN, SIXTEEN);
            Env.click(page, "goto_pay");

            // Waits for both the CaptchaDialog and its loaded image, so lastCaptcha below is the
            // code that was issued for this dialog.
            Env.waitFor("captcha", () -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog
                    && ((ImageView) ShadowDialog.getLatestDialog().findViewById(FtnnRes.RId("captcha_image"))).getDrawable() != null);
            Dialog captcha = ShadowDialog.getLatestDialog();
            // The code StubServer expects; the next line types one sure to differ from it (1111 if
            // it is 0000, else 0000).
            String code = StubServer.lastCaptcha();
            ((EditText) captcha.findViewById(FtnnRes.RId("captcha_input"))).setText(code.equals("0000") ? "1111" : "0000");
            captcha.findViewById(FtnnRes.RId("dialog_confirm")).performClick();
            // A wrong code shows captcha_error in the same dialog and sends no order.
            Env.waitFor("captcha error", () -> captcha.findViewById(FtnnRes.RId("captcha_error")).getVisibility() == View.VISIBLE);
            assertEquals(before, StubServer.orders().size());

            ((EditText) captcha.findViewById(FtnnRes.RId("captcha_input"))).setText(code);
            // The right code resends the order, the card page for 72 opens and the captcha dialog
            // closes.
            captcha.findViewById(FtnnRes.RId("dialog_confirm")).performClick();
            cardPage(page, "72");
            assertTrue(!captcha.isShowing());
            // The captcha check did not go to StubServer's checkcap path over plain HTTP.
            assertFalse(StubServer.reachedOverHttp("/pay/sdk_pay_notify.php?ac=checkcap"));
        } finally {
            StubServer.setCaptchaRequired(false);
        }
    }

    @Test
    public void extraChecksTheMarkFirstAndARepeatedMarkEndsOnTheResultPage() {
        // This recharge carries the extra string game-extra, which arrives with the order as
        // extra.
        RechargeActivity page = openRecharge("game-extra");
        page.switchPage(72);
        Env.idleFor(50);
        fill(page, SIXTEEN, SIXTEEN);
        Env.click(page, "goto_pay");
        StubServer.Order order = cardPage(page, "72");
        assertEquals("game-extra", order.params.get("extra"));

        // A second pay on the same page ends on PayResultFragment, whose PayResult holds code 5007
        // and StubServer's message.
        Env.click(page, "goto_pay");
        Env.waitFor("result page", () -> Env.shownPage(page) instanceof PayResultFragment);
        PayResult result = Env.shownPage(page).getArguments().getParcelable("pay_result");
        assertEquals(5007, result.getCode());
        assertEquals("mark already used", result.getMsg());
    }

    @Test
    public void aMarkCheckAnsweringAnotherCodeTellsTheUserAndMakesNoOrder() {
        // StubServer's mark check answers with another code; the page shows the no-network text,
        // and no order is made.
        StubServer.setMarkBusy(true);
        try {
            RechargeActivity page = openRecharge("game-extra");
            page.switchPage(72);
            Env.idleFor(50);
            int before = StubServer.orders().size();
            fill(page, SIXTEEN, SIXTEEN);
            Env.click(page, "goto_pay");
            String noNetwork = FtnnRes.RStringStr("m4399_rec_result_no_network");
            // Checks that a dialog with dialog_message is up before calling shownMessage, which
            // reads that view without checking for null.
            Env.waitFor("message", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(FtnnRes.RId("dialog_message")) != null
                    && noNetwork.equals(shownMessage()));
            assertEquals(before, StubServer.orders().size());
        } finally {
            StubServer.setMarkBusy(false);
        }
    }

    @Test
    public void anAmountTappedOnTheScrolledCardAmountGridIsTaken() {
        // 300 is preselected, on the third row of the amounts; the grid shows one row.
        Activity game = Env.startGame(null);
        // Set before the recharge opens, since RechargeEntryTest shows excess support taking
        // effect on the next recharge.
        SingleOperateCenter.getInstance().setSupportExcess(true);
        RechargeActivity page = Env.openRecharge(game, "300", "coins");
        page.switchPage(73);
        Env.idleFor(50);
        GridView grid = (GridView) page.findViewById(FtnnRes.RId("rmd_gridview"));
        // setSelection(6) brings the row holding position 6 to the top; with one row shown, child
        // 0 is that row's first amount, and tapping it makes the sum 500.
        grid.setSelection(6);
        Env.idleFor(50);
        grid.getChildAt(0).findViewById(FtnnRes.RId("rmd_item")).performClick();
        assertEquals("500", Env.text(page, "sum"));
    }

    /** Waits for the card web dialog; returns the stand-in's order of that pay url. */
    private static StubServer.Order cardPage(RechargeActivity page, String channel) {
        // Polls, because the dialog is only added once the order request has been answered.
        Env.waitFor("card web dialog", () -> page.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        FtnnPayWebDialog dialog = (FtnnPayWebDialog) page.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        // The dialog arguments of these card orders have KEY_TYPE set to true.
        assertTrue(dialog.getArguments().getBoolean(FtnnPayWebDialog.KEY_TYPE));
        String url = dialog.getArguments().getString("url");
        // Takes the order number from the url: for ...?order=P1&ctype=72& the group captures P1,
        // which works because order is followed by an &.
        String porder = url.replaceAll(".*order=([^&]*)&.*", "$1");
        StubServer.Order order = StubServer.order(porder);
        assertEquals(channel, order.channel);
        // The whole url is compared, trailing & included, so an extra or reordered parameter
        // fails.
        assertEquals("https://pay.example/pay/page?order=" + porder + "&ctype=" + channel + "&", url);
        // After an idle the dialog's view exists, and its WebView has loaded that same url.
        Env.idleFor(50);
        WebView web = (WebView) dialog.getView().findViewById(FtnnRes.RId("pay_webview"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return order;
    }

    /**
     * Starts a game with no listener, recharges 10 coins, passing the extra only when one is
     * given, and sets up the RechargeActivity that the SDK started.
     */
    private static RechargeActivity openRecharge(String extra) {
        Activity game = Env.startGame(null);
        if (extra == null) {
            SingleOperateCenter.getInstance().recharge(game, "10", "coins");
        } else {
            SingleOperateCenter.getInstance().recharge(game, "10", "coins", extra);
        }
        return Env.setUpRechargeActivity().get();
    }

    private static String shownMessage() {
        // A short idle so that a dialog shown by the last click is up; it then reads the latest
        // dialog's message text, and it throws if there is no dialog.
        Env.idleFor(20);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(FtnnRes.RId("dialog_message"))).getText().toString();
    }

    /**
     * The activity must currently show a page that has the serial and passwd EditTexts.
     */
    private static void fill(RechargeActivity page, String serial, String passwd) {
        ((EditText) page.findViewById(FtnnRes.RId("serial"))).setText(serial);
        ((EditText) page.findViewById(FtnnRes.RId("passwd"))).setText(passwd);
    }
}
