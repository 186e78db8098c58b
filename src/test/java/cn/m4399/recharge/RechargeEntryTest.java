/*
 * Tests the path from SingleOperateCenter.recharge to RechargeActivity and what its main page
 * offers and does, with a Recorder listener capturing what the game is told and StubServer
 * answering requests. Most tests call initSdk and then recharge(amount), which takes the intent
 * the SDK fired and builds the activity from it. The expected pay-type names come from the same
 * JSON file that StubServer serves, read by payConfig, so the grid is checked against the
 * configuration and not against fixed names. Tests that load PayTypeManager with altered config
 * reload it from payConfig before they return.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.model.PayConfig;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;
import cn.m4399.recharge.ui.widget.MaintenanceDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.testsupport.Env;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import stubserver.StubServer;

/**
 * Recharge entry from SingleOperateCenter: amount check, the recharge screen's main page, leaving
 * without paying, and excess support.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeEntryTest {

    /** Records what the game's listener is told. */
    static class Recorder implements SingleOperateCenter.SingleRechargeListener {
        /**
         * Each onRechargeFinished call as "success:message", in call order.
         */
        final List<String> finished = new ArrayList<>();
        /**
         * Orders passed to notifyDeliverGoods with paySuccess false only; paid orders are ignored.
         */
        final List<RechargeOrder> delivered = new ArrayList<>();

        @Override
        public void onRechargeFinished(boolean success, String message) {
            finished.add(success + ":" + message);
        }

        @Override
        public boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder order) {
            // Paid orders of other classes' tests may still be delivered in the background.
            if (!paySuccess) {
                delivered.add(order);
            }
            // Returns true on every call, whatever paySuccess is.
            return true;
        }
    }

    /**
     * JUnit creates a new instance for each test, so these start null and are set by initSdk or by
     * the builder test.
     */
    private Activity game;
    private Recorder recorder;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private void initSdk() {
        // A fresh Recorder for each test, so that results from earlier recharges are not counted.
        recorder = new Recorder();
        game = Env.startGame(recorder);
    }

    /** Recharges and opens the RechargeActivity from the intent the SDK fired. */
    private RechargeActivity recharge(String amount) {
        SingleOperateCenter.getInstance().recharge(game, amount, "subject");
        // Env.nextStarted returns the intent the SDK started; the component check proves it
        // targets RechargeActivity, and the idle lets the page load.
        Intent fired = Env.nextStarted("recharge page");
        assertEquals(RechargeActivity.class.getName(), fired.getComponent().getClassName());
        RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class, fired).setup().get();
        Env.idleFor(100);
        return page;
    }

    private static List<String> gridNames(GridView grid) {
        List<String> names = new ArrayList<>();
        // Builds each cell from the adapter instead of reading laid-out children, so cells out of
        // view are counted too; item_text holds the pay type's name.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView text = grid.getAdapter().getView(i, null, grid).findViewById(FtnnRes.RId("item_text"));
            names.add(text.getText().toString());
        }
        return names;
    }

    /** Opens the channel's page, taps pay and returns the order the stand-in got. */
    private static StubServer.Order orderOn(RechargeActivity page, int channel) {
        page.switchPage(channel);
        Env.idleFor(50);
        // The channel id as text is what payOn matches the StubServer order against.
        return Env.payOn(page, String.valueOf(channel));
    }

    /** The stand-in's pay_config. */
    private static JSONObject payConfig() throws Exception {
        // The system property stubserver.data can point at another file; otherwise the default
        // game.json is read.
        String data = System.getProperty("stubserver.data", "stubs/stubserver/game.json");
        return new JSONObject(new String(Files.readAllBytes(Paths.get(data)), "UTF-8"))
                .getJSONObject("pay_config");
    }

    @Test
    public void amountOutsideOneTo50000IsRefusedWithTheJeText() {
        initSdk();
        String je = "false:" + FtnnRes.RStringStr("m4399_ope_pay_failed_je_error");
        // 0 and 50001 lie just outside 1 to 50000; each one gets false with the je error text, and
        // no activity is started.
        for (String amount : new String[]{"0", "50001"}) {
            SingleOperateCenter.getInstance().recharge(game, amount, "subject", "extra");
            Env.idleFor(50);
            // remove(0) takes this amount's entry, so the next round of the loop checks only its
            // own.
            assertEquals(amount, je, recorder.finished.remove(0));
            assertNull(amount, shadowOf(game).getNextStartedActivity());
        }
    }

    @Test
    public void rechargeOf10ListsThePayTypesAndOpensAChannelPageOnATap() throws Exception {
        initSdk();
        RechargeActivity page = recharge("10");
        assertTrue(Env.shownPage(page) instanceof MainFragment);
        assertFalse(Env.text(page, "sdk_title").isEmpty());
        assertEquals("10", Env.text(page, "sum"));
        assertTrue(Env.text(page, "subject").contains("subject"));

        GridView grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        // One icon per rank, named after its first channel, in rank order; no SMS without a SIM.
        // Every channel of the stand-in allows 10.
        TreeMap<Integer, String> ranks = new TreeMap<>();
        JSONObject config = payConfig();
        for (Iterator<String> ids = config.keys(); ids.hasNext(); ) {
            JSONObject type = config.getJSONObject(ids.next());
            if (!type.has("sms_hint")) {
                ranks.putIfAbsent(type.getInt("sdk_rank"), type.getString("sdk_name"));
            }
        }
        assertEquals(new ArrayList<>(ranks.values()), gridNames(grid));

        // The history entry shows (the stand-in keeps orders 72 h); the phone line asks, then dials.
        PopupWindow history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(history != null && history.isShowing());
        // Tapping the phone number opens a confirm dialog; confirming starts ACTION_CALL with tel:
        // followed by the number shown.
        page.findViewById(FtnnRes.RId("sdk_telephone")).performClick();
        ShadowDialog.getLatestDialog().findViewById(FtnnRes.RId("dialog_confirm")).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + Env.text(page, "sdk_telephone"), call.getDataString());

        // Position 0 is the lowest rank; its page is NormalUnsupFragment, and nothing is reported
        // to the game yet.
        grid.performItemClick(null, 0, 0);
        Env.idleFor(100);
        assertTrue(Env.shownPage(page) instanceof NormalUnsupFragment);
        assertTrue(recorder.finished.isEmpty());
    }

    @Test
    public void leavingWithoutPayingConfirmsOnceThenReportsTheCancel() {
        // Sets a SIM operator on the TelephonyManager shadow before the SDK starts.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        initSdk();
        String cancelled = "false:" + FtnnRes.RStringStr("m4399_rec_result_user_canclled");

        RechargeActivity page = recharge("10");
        // The close button (Robolectric's back press skips the activity's finish override).
        page.findViewById(FtnnRes.RId("sdk_cancel")).performClick();
        // The first close shows a confirm dialog and reports nothing yet.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertTrue(confirm.isShowing());
        assertTrue(recorder.finished.isEmpty());
        // dialog_cancel is the button that leaves: the activity finishes, the cancelled text is
        // reported once, and the unpaid order of 10 reaches notifyDeliverGoods.
        confirm.findViewById(FtnnRes.RId("dialog_cancel")).performClick();
        assertTrue(page.isFinishing());
        assertEquals(List.of(cancelled), recorder.finished);
        assertEquals(1, recorder.delivered.size());
        assertEquals("10", recorder.delivered.get(0).getMoney());

        // Second time: no confirm, the cancel goes straight to the game.
        page = recharge("20");
        page.findViewById(FtnnRes.RId("sdk_cancel")).performClick();
        assertTrue(page.isFinishing());
        assertEquals(List.of(cancelled, cancelled), recorder.finished);
        assertEquals("20", recorder.delivered.get(1).getMoney());
    }

    @Test
    public void supportExcessOpensTheAmountPagesOnTheNextRecharge() throws Exception {
        // Without excess support, the game card is missing from the grid for 15; the page is
        // finished before the next recharge.
        initSdk();
        // The game card (72) takes fixed amounts, 15 not among them.
        String gameCard = payConfig().getJSONObject("72").getString("sdk_name");
        RechargeActivity page = recharge("15");
        GridView grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        assertFalse(gridNames(grid).contains(gameCard));
        page.finish();

        // Takes effect on the next recharge, so a new recharge of 15 follows.
        SingleOperateCenter.getInstance().setSupportExcess(true);
        page = recharge("15");
        grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        // The index of the game card's cell is used both as position and as id for
        // performItemClick, which opens SingleCardMissFragment.
        int card = gridNames(grid).indexOf(gameCard);
        assertTrue(card >= 0);
        grid.performItemClick(null, card, card);
        Env.idleFor(100);
        assertTrue(Env.shownPage(page) instanceof SingleCardMissFragment);
        // The preset at or above the order is preselected, not the nearer one below it.
        assertEquals("20", Env.text(page, "sum"));
    }

    @Test
    public void theBuildersExcessOffersTheCardTypesForAnAmountNoCardTakes() throws Exception {
        // Excess is set through OperateCenterConfig.Builder instead of the SingleOperateCenter
        // setter, and init is called directly, so Env.startGame is not used here.
        recorder = new Recorder();
        Env.registerGameCenter();
        game = Env.gameActivity();
        new OperateCenterConfig.Builder(game).setGameKey("test-key").setGameName("Test")
                .setSupportExcess(true).build();
        SingleOperateCenter.getInstance().init(game, recorder);
        RechargeActivity page = recharge("25");
        // The builder's flag shows in RechargeSettings, and for 25 the game card is listed.
        assertTrue(RechargeSettings.getSettings().isSupportExcess());
        GridView grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        assertTrue(gridNames(grid).contains(payConfig().getJSONObject("72").getString("sdk_name")));
    }

    @Test
    public void theNextRechargeSendsTheUidTheOrderRequestReturned() {
        initSdk();
        // Two orders from one SDK session: StubServer sees the same uid on the second as on the
        // first.
        String uid = orderOn(recharge("10"), 76).uid;
        assertEquals(uid, orderOn(recharge("10"), 76).uid);
    }

    @Test
    public void aThreeArgumentRechargeAfterAFourArgumentOneSendsNoExtra() {
        initSdk();
        // A four-argument recharge with extra cur-x, whose page intent nextStarted consumes; the
        // three-argument recharge after it sends no extra parameter.
        SingleOperateCenter.getInstance().recharge(game, "10", "subject", "cur-x");
        Env.nextStarted("recharge page");
        assertNull(orderOn(recharge("10"), 76).params.get("extra"));
    }

    @Test
    public void aRangePageRefusesAmountsBelowTheRangesMinimum() {
        initSdk();
        SingleOperateCenter.getInstance().setSupportExcess(true);
        // Excess is on and the order is 3; on page 126, typing 9 disables goto_pay and toasts the
        // range 10 to 50000, and typing 10 enables it again.
        RechargeActivity page = recharge("3");
        page.switchPage(126);
        Env.idleFor(50);
        EditText input = page.findViewById(FtnnRes.RId("input_sum"));
        input.setText("9");
        assertFalse(page.findViewById(FtnnRes.RId("goto_pay")).isEnabled());
        assertEquals(page.getString(FtnnRes.RString("m4399_rec_amount_error_formatter"), 10, 50000),
                ShadowToast.getTextOfLatestToast());
        input.setText("10");
        assertTrue(page.findViewById(FtnnRes.RId("goto_pay")).isEnabled());
    }

    @Test
    public void aPickOnTheMobileCardPageLeavesTheOrderAmountToOtherPages() {
        initSdk();
        SingleOperateCenter.getInstance().setSupportExcess(true);
        RechargeActivity page = recharge("15");
        page.switchPage(73);
        Env.idleFor(50);
        // With excess on, an order of 15 shows 20 on page 73; after going back, paying on 77 still
        // sends 15.
        assertEquals("20", Env.text(page, "sum"));
        page.onBackPressed();
        Env.idleFor(50);
        assertEquals("15", orderOn(page, 77).money);
        // The stand-in's unpaid answer ends the page before the next test starts.
        Env.waitFor("alipay's answer", page::isFinishing);
    }

    @Test
    public void aConfiguredPayTypeWithNoPageLeavesTheMainPageShown() throws Exception {
        initSdk();
        RechargeActivity page = recharge("10");
        JSONObject types = payConfig();
        // put changes types in place and returns it, so id 90 is loaded as a copy of 76's config;
        // switching to 90 leaves MainFragment shown.
        new PayTypeManager().loadAll(types.put("90", types.getJSONObject("76")));
        page.switchPage(90);
        Env.idleFor(50);
        assertTrue(Env.shownPage(page) instanceof MainFragment);
        // Reloads the file's config so later tests do not see id 90.
        new PayTypeManager().loadAll(payConfig());
    }

    @Test
    public void aChannelInMaintenanceShowsItsNoticeInsteadOfItsPage() throws Exception {
        initSdk();
        RechargeActivity page = recharge("10");
        // The stand-in has no channel in maintenance: its channels get one here.
        JSONObject types = payConfig();
        // Every type gets shutdown set to down and a window from 2000 to 2999, so tapping any cell
        // opens MaintenanceDialog and the main page stays.
        for (Iterator<String> ids = types.keys(); ids.hasNext(); ) {
            types.getJSONObject(ids.next()).put("shutdown", "down")
                    .put("starttime", "2000-01-01 00:00:00").put("endtime", "2999-01-01 00:00:00");
        }
        new PayTypeManager().loadAll(types);
        GridView grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        grid.performItemClick(null, 0, 0);
        Env.idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaintenanceDialog);
        assertTrue(Env.shownPage(page) instanceof MainFragment);

        // Out of the window (ended, or only an end time) the channel is open again.
        PayConfig ended = new PayConfig(types.getJSONObject("39").put("endtime", "2001-01-01 00:00:00"));
        assertFalse(new PayType("39", ended).isInTimeWindow());
        ended.startTime = "";
        assertFalse(new PayType("39", ended).isInTimeWindow());
        // Reloads the file's config, which has no shutdown fields.
        new PayTypeManager().loadAll(payConfig());
    }
}
