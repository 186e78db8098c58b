/*
 * Runs the steps that follow a payment through the SDK's UI and StubServer. QQ Wallet orders move
 * to an inquiry page that polls the order each second. Alipay orders reported paid stay processing
 * until a background inquiry settles them. A history page lists stored orders and refreshes them
 * on demand. Tests flip orders to paid with StubServer.markPaid between steps and advance the main
 * looper by hand. tick() pairs each simulated second with a logged poll answer so polls never
 * overlap. Game records every listener call, so tests can check the exact messages and count
 * deliveries per order.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.text.Spanned;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.order.OrderState;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.FtnnHelpWebDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.testsupport.Env;

import com.alipay.sdk.app.PayTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** After the payment: result page, inquiry page, background inquiry and delivery of goods. */
@RunWith(RobolectricTestRunner.class)
public class AfterPayTest {

    /** The game's listener; records every call. */
    static class Game implements SingleOperateCenter.SingleRechargeListener {
        /**
         * CopyOnWriteArrayList lets the tests' waits read these lists while callbacks add entries.
         */
        final List<String> finished = new CopyOnWriteArrayList<String>();
        final List<String> delivered = new CopyOnWriteArrayList<String>();

        @Override
        public void onRechargeFinished(boolean success, String message) {
            // Entries read success:message, and tests compare the whole list as a string, so one
            // extra call fails them.
            finished.add(success + ":" + message);
        }

        @Override
        public boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder order) {
            // Records paySuccess:porder so tests can count deliveries of one order; the method
            // always returns true.
            delivered.add(paySuccess + ":" + order.getPorder());
            return true;
        }
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void paidQqOrderEndsOnResultPageWithItsOrderNumber() {
        Game game = new Game();
        RechargeActivity page = openRecharge(game);
        // Channel 39 is QQ Wallet; inquiryPage waits for the QQ intent and then for the inquiry
        // page.
        String porder = payOnChannel(page, 39);
        inquiryPage(page);

        // Once the server reports paid, one tick lets the next poll see it and switch the page to
        // the result page.
        StubServer.markPaid(porder);
        tick();
        Env.waitFor("result page", () -> Env.shownPage(page) instanceof PayResultFragment);
        View result = Env.shownPage(page).getView();
        assertTrue(Env.text(result, "pay_eorder").contains(porder));
        String message = FtnnRes.RStringStr("m4399_rec_result_console_pay_success");
        assertTrue(Env.text(result, "pay_result").endsWith(message));
        // The span within the first seven characters of pay_result is the status icon; its
        // drawable must come from the success resource.
        ImageSpan icon = ((Spanned) ((TextView) result.findViewById(FtnnRes.RId("pay_result"))).getText())
                .getSpans(0, 7, ImageSpan.class)[0];
        assertEquals(FtnnRes.RDrawable("m4399_rec_pay_success"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Both warm-tip views stay hidden on a successful result.
        assertEquals(View.GONE, result.findViewById(FtnnRes.RId("warm_tip_port_prefix")).getVisibility());
        assertEquals(View.GONE, result.findViewById(FtnnRes.RId("warm_tip")).getVisibility());

        // The help link opens a dialog fragment tagged HelpWebDialog; cancel then closes the page,
        // the game hears exactly one success, and delivery of the paid order follows.
        result.findViewById(FtnnRes.RId("sdk_help_link")).performClick();
        Env.waitFor("help", () -> page.getSupportFragmentManager().findFragmentByTag("HelpWebDialog") instanceof FtnnHelpWebDialog);
        result.findViewById(FtnnRes.RId("sdk_cancel")).performClick();
        assertTrue(page.isFinishing());
        assertEquals("[true:" + message + "]", game.finished.toString());
        Env.waitFor("goods delivered", () -> game.delivered.contains("true:" + porder));
    }

    @Test
    public void unpaidInquiryCountsDownToTheAbandonButton() {
        Game game = new Game();
        RechargeActivity page = openRecharge(game);
        String porder = payOnChannel(page, 39);
        View inquiry = inquiryPage(page);

        // After the first tick the timer reads 59, so the countdown starts from 60 seconds.
        tick();
        assertEquals(FtnnRes.RStringStr("m4399_rec_on_inquiring_time_formatter", 59L), Env.text(inquiry, "m4399_id_inquiry_timer"));
        // Fifty-nine more unpaid answers bring it to zero, where the timer text becomes the
        // abandon button.
        for (int i = 0; i < 59; i++) {
            tick();
        }
        TextView timer = inquiry.findViewById(FtnnRes.RId("m4399_id_inquiry_timer"));
        assertEquals(FtnnRes.RStringStr("m4399_rec_on_inquiring_abandon"), timer.getText().toString());
        // Abandon asks for confirmation; confirming closes the page, reports user-cancelled to the
        // game and leaves no stored order for the porder.
        timer.performClick();
        ShadowDialog.getLatestDialog().findViewById(FtnnRes.RId("dialog_confirm")).performClick();

        assertTrue(page.isFinishing());
        assertEquals("[false:" + FtnnRes.RStringStr("m4399_rec_result_user_canclled") + "]", game.finished.toString());
        assertNull(Env.storedOrder(porder));
    }

    @Test
    public void processingOrderMarkedPaidIsDeliveredAndStoredAsSuccess() {
        Game game = new Game();
        String porder = payByAlipay(openRecharge(game));
        // An order Alipay reports paid is stored locally as processing until the server confirms
        // it.
        assertEquals(OrderState.PROCESSING, Env.storedOrder(porder).getState());

        StubServer.markPaid(porder);
        // After markPaid the background inquiry must store the order as SUCCESS, deliver it
        // exactly once and post a notification with the success title.
        waitLong("stored as paid", () -> OrderState.SUCCESS == Env.storedOrder(porder).getState());
        assertEquals(1, Collections.frequency(game.delivered, "true:" + porder));
        NotificationManager nm = (NotificationManager) gameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(FtnnRes.RStringStr("m4399_rec_ntf_content_title_success"), shadowOf(posted).getContentTitle().toString());
    }

    @Test
    public void historyListsStoredOrdersAndRefreshUpdatesOneMarkedPaid() {
        Game game = new Game();
        // Two paid Alipay orders from the same game; a third page is opened only to reach the
        // history.
        String older = payByAlipay(openRecharge(game));
        String newer = payByAlipay(openPage());
        RechargeActivity page = openPage();
        // Idling the looper lets the page show its popup, whose content click opens the order
        // history list.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        Env.waitFor("history", () -> page.findViewById(FtnnRes.RId("lv_order_list")) != null);
        ListView list = page.findViewById(FtnnRes.RId("lv_order_list"));
        // Rows are newest first, and the newer order is still processing.
        assertEquals(newer, Env.text(row(list, 0), "record"));
        assertEquals(older, Env.text(row(list, 1), "record"));
        assertEquals(OrderState.PROCESSING.toString(), Env.text(row(list, 0), "record_state"));

        // Long-pressing a row opens a dialog whose btn_paste puts that row's order number, here
        // the older one, on the clipboard.
        row(list, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(FtnnRes.RId("btn_paste")).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(older, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The processing count is read before the refresh, and the finished toast must format that
        // count.
        int processing = cn.m4399.recharge.provider.order.OrderManager.getInstance()
                .queryByState(OrderState.PROCESSING).length;
        StubServer.markPaid(newer);
        page.findViewById(FtnnRes.RId("ll_refresh_order")).performClick();
        String tip = String.format(FtnnRes.RStringStr("m4399_rec_on_refresh_finished"), processing);
        Env.waitFor("refreshed", () -> tip.equals(ShadowToast.getTextOfLatestToast()));
        ListView refreshed = page.findViewById(FtnnRes.RId("lv_order_list"));
        // After the refresh only the newer order, marked paid on the server, reads SUCCESS.
        assertEquals(OrderState.SUCCESS.toString(), Env.text(row(refreshed, 0), "record_state"));
        assertEquals(OrderState.PROCESSING.toString(), Env.text(row(refreshed, 1), "record_state"));

        // The refreshed order is handed to the game once, not again by the background inquiry.
        Env.waitFor("goods delivered", () -> game.delivered.contains("true:" + newer));
        // 8.5 s covers one full 6 s + 2 s background inquiry period with margin, so a second
        // delivery would have shown up by now.
        Env.idleFor(8500);
        assertEquals(1, Collections.frequency(game.delivered, "true:" + newer));
    }

    // ---- helpers ----

    private static Activity gameActivity;

    /** Inits the SDK as a game does and opens the recharge page for 10 yuan. */
    private static RechargeActivity openRecharge(SingleOperateCenter.SingleRechargeListener listener) {
        // Kept in gameActivity so openPage can open further recharge pages from the same game.
        gameActivity = Env.startGame(listener);
        return openPage();
    }

    private static RechargeActivity openPage() {
        return Env.openRecharge(gameActivity, "10", "coins");
    }

    /** An Alipay payment that Alipay reports paid: the order stays processing at the stand-in. */
    private static String payByAlipay(RechargeActivity page) {
        // Queues the result the next PayTask call returns; status 9000 is the one
        // AlipayQqWechatTest shows reaching the game as paid.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        String porder = payOnChannel(page, 77);
        // The order number is returned only after the result page is showing.
        Env.waitFor("result page", () -> Env.shownPage(page) instanceof PayResultFragment);
        return porder;
    }

    /** The row the list shows at position, once laid out. */
    private static View row(ListView list, int position) {
        // Steps the main looper 20 ms at a time until the list has laid out more children than the
        // position, since rows appear only after layout.
        Env.waitFor("row " + position, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }

    /** Taps the channel's icon on the main page and its pay button; returns the new order. */
    private static String payOnChannel(RechargeActivity page, int channel) {
        // Installs QQ before every payment so channel 39 opens QQ instead of toasting the install
        // tip.
        Env.installApp("com.tencent.mobileqq", "mqqapi://");
        // Orders known before paying, so the new one can be told apart.
        Set<String> before = Env.knownOrders();
        GridView grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        // Clicks every grid icon whose PayIco lists the channel; if several matched, each would be
        // clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((PayIco) grid.getAdapter().getItem(i)).channels.contains(channel)) {
                grid.performItemClick(null, i, i);
            }
        }
        Env.waitFor("channel page", () -> page.findViewById(FtnnRes.RId("goto_pay")) != null);
        page.findViewById(FtnnRes.RId("goto_pay")).performClick();
        String[] porder = new String[1];
        // The new order is the one on the server, unknown before, with this channel; the wait also
        // needs it stored locally, and if several match the last one wins.
        Env.waitFor("order", () -> {
            for (StubServer.Order o : StubServer.orders()) {
                if (!before.contains(o.porder) && o.channel.equals(String.valueOf(channel))) {
                    porder[0] = o.porder;
                }
            }
            return porder[0] != null && Env.storedOrder(porder[0]) != null;
        });
        return porder[0];
    }

    /** QQ opened; two seconds later the inquiry page shows. */
    private static View inquiryPage(RechargeActivity page) {
        // getNextStartedActivity consumes each intent it returns, so earlier started activities
        // are skipped until one with mqqapi data shows up.
        Env.waitFor("qq opened", () -> {
            Intent next = shadowOf(page).getNextStartedActivity();
            return next != null && String.valueOf(next.getData()).startsWith("mqqapi");
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Env.waitFor("inquiry page", () -> Env.shownPage(page) instanceof InquiryFragment);
        return Env.shownPage(page).getView();
    }

    /**
     * One second of the inquiry's clock, then the answer to the poll it sends (the page's log line): a poll
     * still in flight would be cancelled by the next second's poll, as it never is on a device.
     */
    private static void tick() {
        // The answer count is taken before advancing, so the wait only ends on a poll answered
        // after this second began.
        int answered = pollAnswers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Env.waitFor("poll answer", () -> pollAnswers() > answered);
    }

    private static int pollAnswers() {
        // Each answered poll logs one FTNN line starting with inquiryOrderState, on; the total is
        // the number answered so far.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FTNN")) {
            n += item.msg.startsWith("inquiryOrderState, on") ? 1 : 0;
        }
        return n;
    }

    /** Like Env.waitFor, for the background inquiry's 6 s + 2 s periods. */
    private static void waitLong(String what, Callable<Boolean> condition) {
        // Polls every 50 ms of idle time for up to 20 s; the timeout's AssertionError is an Error,
        // so the catch below passes it through and only exceptions from the condition are wrapped.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Env.idleFor(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
