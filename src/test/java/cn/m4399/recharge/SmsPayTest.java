/*
 * Tests the SMS channel, page 80, under Robolectric, with the SIM operator set before each game
 * starts. openRecharge records the success flag of each onRechargeFinished call into finished and
 * sets excess support. sendSms goes through the confirm page and returns the message that the
 * SmsManager shadow captured. The tests then fire that message's sent PendingIntent with a result
 * code and follow the page to the timer or result page, with StubServer marking the order paid
 * where success is expected.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.testsupport.Env;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {
    /**
     * One entry per onRechargeFinished call, the success flag as text; each test instance starts
     * with an empty list.
     */
    private final List<String> finished = new ArrayList<String>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void smsPaySendsTheOrderMessageAndTheTimerEndsOnSuccess() throws Exception {
        RechargeActivity page = openRecharge("10", false);
        ShadowSmsManager.TextSmsParams sent = sendSms(page);
        // The text is PAY# followed by the order number, so substring(4) drops those four
        // characters to find the order.
        StubServer.Order order = StubServer.order(sent.getText().substring(4));
        assertEquals("80", order.channel);
        assertEquals("1066080", sent.getDestinationAddress());
        assertEquals("PAY#" + order.porder, sent.getText());

        // Reports the send as successful; the page moves to SmsTimerFragment, and after 200 ms
        // nothing has been reported, because the order is still unpaid.
        sent.getSentIntent().send(Activity.RESULT_OK);
        Env.waitFor("sms timer page", () -> Env.shownPage(page) instanceof SmsTimerFragment);
        Env.idleFor(200);
        assertTrue(finished.isEmpty());

        StubServer.markPaid(order.porder);
        // Each poll advances the main looper by a second so the timer's scheduled work runs, until
        // the result page shows 9000 and the listener gets true.
        Env.waitFor("result page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Env.shownPage(page) instanceof PayResultFragment;
        });
        PayResult result = Env.shownPage(page).getArguments().getParcelable("pay_result");
        assertEquals(9000, result.getCode());
        assertEquals("true", finished.get(0));
    }

    @Test
    public void aFailedSendReportsItsCode() throws Exception {
        RechargeActivity page = openRecharge("10", false);
        // A generic-failure result: its constant becomes the result code, the send-error text
        // becomes the message, and the listener gets false.
        sendSms(page).getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        Env.waitFor("result page", () -> Env.shownPage(page) instanceof PayResultFragment);
        PayResult result = Env.shownPage(page).getArguments().getParcelable("pay_result");
        assertEquals(SmsManager.RESULT_ERROR_GENERIC_FAILURE, result.getCode());
        assertEquals(FtnnRes.RStringStr("m4399_rec_sms_send_error"), result.getMsg());
        assertEquals("false", finished.get(0));
    }

    @Test
    public void aPresetTappedOnTheScrolledAmountGridTakesTheSelection() {
        // 15 is no preset: 20 is preselected, on the grid's second row, which shows one row.
        RechargeActivity page = openRecharge("15", true);
        page.switchPage(80);
        Env.idleFor(50);
        GridView grid = page.findViewById(FtnnRes.RId("rmd_gridview"));
        // Rows hold three presets, and setSelection(3) brings the second row to the top; child 2
        // is position 5, giving 30, and child 1, the preselected 20, loses its selection.
        grid.setSelection(3);
        Env.idleFor(50);
        grid.getChildAt(2).findViewById(FtnnRes.RId("rmd_item")).performClick();
        assertEquals("30", Env.text(page, "sum"));
        assertFalse(grid.getChildAt(1).findViewById(FtnnRes.RId("rmd_item")).isSelected());
    }

    /** Opens the SMS page (80), goes through the confirm page and waits for the message sent. */
    private static ShadowSmsManager.TextSmsParams sendSms(RechargeActivity page) {
        page.switchPage(80);
        Env.idleFor(50);
        Env.click(page, "goto_pay");
        Env.waitFor("sms confirm page", () -> Env.shownPage(page) instanceof SmsCfmFragment);
        assertEquals("资费：10元", Env.text(page, "sms_good_fee"));
        Env.click(page, "goto_pay");
        // The shadow keeps the last text message sent; openRecharge clears it so a message from an
        // earlier test is not returned.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Env.waitFor("sms sent", () -> sms.getLastSentTextMessageParams() != null);
        return sms.getLastSentTextMessageParams();
    }

    private RechargeActivity openRecharge(String amount, boolean excess) {
        // Clears the last message first, so that sendSms waits for this test's own message.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // A Unicom SIM: the SDK offers only the SMS channel of the card's operator (80).
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        Activity game = Env.startGame(new SingleOperateCenter.SingleRechargeListener() {
            @Override
            public void onRechargeFinished(boolean success, String message) {
                finished.add(String.valueOf(success));
            }

            @Override
            public boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder order) {
                return true;
            }
        });
        // Set before the recharge opens, so that 15 gets the preselected 20.
        SingleOperateCenter.getInstance().setSupportExcess(excess);
        return Env.openRecharge(game, amount, "coins");
    }
}
