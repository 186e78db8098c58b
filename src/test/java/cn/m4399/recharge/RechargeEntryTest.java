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
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.model.PayConfig2;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;
import cn.m4399.recharge.ui.widget.MessageDialog2;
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

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Recharge entry from SingleOperateCenter: amount check, the recharge screen's main page, leaving
 * without paying, and excess support.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeEntryTest {

    /** Records what the game's listener is told. */
    static class Recorder implements SingleOperateCenter.SingleRechargeListener {
        final List<String> finished = new ArrayList<>();
        final List<RechargeOrder> delivered = new ArrayList<>();

        @Override
        public void onRechargeFinished(boolean success, String message) {
            finished.add(success + ":" + message);
        }

        @Override
        public boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder order) {
            delivered.add(paySuccess ? null : order);
            return true;
        }
    }

    private Activity game;
    private Recorder recorder;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private void initSdk(boolean excess) {
        Env.registerGameCenter();
        game = Env.gameActivity();
        new OperateCenterConfig.Builder(game).setGameKey("test-key").setGameName("Test").build();
        recorder = new Recorder();
        SingleOperateCenter.getInstance().init(game, recorder);
        SingleOperateCenter.getInstance().setSupportExcess(excess);
    }

    /** Recharges and opens the RechargeActivity from the intent the SDK fired. */
    private RechargeActivity recharge(String amount) {
        SingleOperateCenter.getInstance().recharge(game, amount, "subject");
        Intent[] fired = new Intent[1];
        Env.waitFor("recharge page", () -> (fired[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(RechargeActivity.class.getName(), fired[0].getComponent().getClassName());
        RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class, fired[0]).setup().get();
        Env.idleFor(100);
        return page;
    }

    private static Fragment shown(RechargeActivity page) {
        return page.getSupportFragmentManager().findFragmentById(FtnnRes.RId("frag_content"));
    }

    private static List<String> gridNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView text = grid.getAdapter().getView(i, null, grid).findViewById(FtnnRes.RId("item_text"));
            names.add(text.getText().toString());
        }
        return names;
    }

    private static String text(Activity page, String id) {
        return ((TextView) page.findViewById(FtnnRes.RId(id))).getText().toString();
    }

    @Test
    public void amountOutsideOneTo50000IsRefusedWithTheJeText() {
        initSdk(false);
        String je = "false:" + FtnnRes.RStringStr("m4399_ope_pay_failed_je_error");
        for (String amount : new String[]{"0", "50001", "ten"}) {
            SingleOperateCenter.getInstance().recharge(game, amount, "subject", "extra");
            Env.idleFor(50);
            assertEquals(amount, je, recorder.finished.remove(0));
            assertNull(amount, shadowOf(game).getNextStartedActivity());
        }
    }

    @Test
    public void rechargeOf10ListsThePayTypesAndOpensAChannelPageOnATap() {
        initSdk(false);
        RechargeActivity page = recharge("10");
        assertTrue(shown(page) instanceof MainFragment);
        assertEquals("10", text(page, "sum"));
        assertTrue(text(page, "subject").contains("subject"));

        GridView grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        // One icon per rank; the SMS rank is left out without a SIM.
        assertEquals(List.of("QQ Wallet", "Tenpay", "Game card"), gridNames(grid));

        grid.performItemClick(null, 0, 0);
        Env.idleFor(100);
        assertTrue(shown(page) instanceof NormalUnsupFragment);
        assertTrue(recorder.finished.isEmpty());
    }

    @Test
    public void leavingWithoutPayingConfirmsOnceThenReportsTheCancel() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        initSdk(false);
        String cancelled = "false:" + FtnnRes.RStringStr("m4399_rec_result_user_canclled");

        RechargeActivity page = recharge("10");
        System.out.println("DBG " + cn.m4399.recharge.provider.AppEnv.getSmsType() + " " + PayTypeManager.getPayTypeById(80)
            + " " + cn.m4399.recharge.provider.PayPrefs.isExitConfirmNeeded() + " " + cn.m4399.recharge.provider.PayPrefs.isPayFinished()
            + " " + cn.m4399.recharge.provider.PayCONST.SMS_EXTENTION + " " + page.getCurrentPageId() + " " + recorder.finished
            + " " + cn.m4399.recharge.ui.fragment.factory.FragmentFactoryRegistry.createFragment(80));
        page.onBackPressed();
        System.out.println("DBG2 " + page.isFinishing() + " " + ShadowDialog.getLatestDialog() + " " + recorder.finished);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertTrue(confirm.isShowing());
        assertTrue(recorder.finished.isEmpty());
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
    public void supportExcessOpensTheAmountPagesOnTheNextRecharge() {
        initSdk(false);
        RechargeActivity page = recharge("15");
        GridView grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        assertFalse(gridNames(grid).contains("Game card"));
        page.finish();

        SingleOperateCenter.getInstance().setSupportExcess(true);
        page = recharge("15");
        grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        int card = gridNames(grid).indexOf("Game card");
        assertTrue(card >= 0);
        grid.performItemClick(null, card, card);
        Env.idleFor(100);
        assertTrue(shown(page) instanceof SingleCardMissFragment);
    }

    @Test
    public void aChannelInMaintenanceShowsItsNoticeInsteadOfItsPage() throws Exception {
        initSdk(false);
        RechargeActivity page = recharge("10");
        // The stand-in has no channel in maintenance: the QQ Wallet icon's channels get one here.
        JSONObject types = new JSONObject();
        for (String id : new String[]{"39", "54", "77"}) {
            types.put(id, new JSONObject().put("sdk_allow_money", "1-50000").put("shutdown", "down")
                    .put("starttime", "2000-01-01 00:00:00").put("endtime", "2999-01-01 00:00:00"));
        }
        new PayTypeManager().loadAll(types);
        GridView grid = page.findViewById(FtnnRes.RId("payment_gridview"));
        grid.performItemClick(null, 0, 0);
        Env.idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog2);
        assertTrue(shown(page) instanceof MainFragment);

        // Out of the window (ended, or only an end time) the channel is open again.
        PayConfig2 ended = new PayConfig2(types.getJSONObject("39").put("endtime", "2001-01-01 00:00:00"));
        assertFalse(new PayType("39", ended).isInTimeWindow());
        ended.startTime = "";
        assertFalse(new PayType("39", ended).isInTimeWindow());
    }
}
