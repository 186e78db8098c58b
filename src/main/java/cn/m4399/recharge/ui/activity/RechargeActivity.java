/*
 * Hosts every recharge page as a fragment in one container and keeps its own page-id bookkeeping
 * in step with the fragment back stack. Pages reach the container through showFragment, either
 * from the FragmentChangedListener calls that fragments make or by id through
 * FragmentFactoryRegistry. A bit-mask strategy decides whether the stacks are cleared, whether a
 * back entry is added and whether the change is animated. mId is the current page id, and
 * backStack holds the id that was current before each back entry, so onBackPressed can restore it.
 * While instance state is saved, pushPendingFragment parks pages that onResumeFragments shows
 * later, and finish reports a cancelled payment unless payment already finished.
 */
package cn.m4399.recharge.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.FragmentSlot;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.AppEnv;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayPrefs;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.FragmentChangedListener;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;
import cn.m4399.recharge.ui.fragment.factory.FragmentFactoryRegistry;
import cn.m4399.recharge.ui.widget.ConfirmDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.Stack;

/**
 * 充值插件的主界面，所有的充值页面（fragment）都集中显示在该activity中
 */
public class RechargeActivity extends FragmentActivity implements FragmentChangedListener {
    // fragment容器帧布局的Id
    private final int frameId = FtnnRes.RId("frag_content");

    // 记录当前fragment的id
    private int mId;
    /**
     * Each back entry stores the id that was current before its transaction, in the same order as
     * the manager's entries, whose tags hold the same id; onBackPressed pops it to restore mId.
     */
    private Stack backStack; // 与fragment回退栈对应的页面id栈
    /**
     * Holds FragmentSlot entries that could not be shown, either because state was saved or
     * because the transaction threw; onResumeFragments retries one per resume.
     */
    private Stack pendingFragments; // 待处理fragment栈
    /**
     * True from onSaveInstanceState until the next onResumeFragments; while it is true,
     * pushPendingFragment defers pages instead of committing them.
     */
    private boolean stateSaved;

    /**
     * 显示一个id对应fragment，并指明回退策略
     * <p/>
     * strategy按位组合：1 表示先清空回退栈，2 表示将当前页面压入回退栈，4 表示使用切换动画
     *
     * @param id
     *            id of fragment
     * @param strategy
     *            fragment strategy explains
     */
    private void showFragmentById(int id, int strategy) {
        // Null when the pay type is not configured, has no factory or its factory accepts neither
        // case; showFragment then does nothing.
        TypeFragment frag = FragmentFactoryRegistry.createFragment(id);
        showFragment(frag, id, strategy);
    }

    /**
     * 显示一个id对应fragment
     *
     * @param strategy
     *            fragment strategy explains
     */
    private void showFragment(Fragment frag, int fragId, int strategy) {
        // A null fragment or a finishing activity makes the call a no-op, so mId and backStack
        // stay unchanged.
        if (null == frag || isFinishing()) {
            return;
        }
        // 判断是否需要清空fragment栈
        if (shouldClearStack(strategy)) {
            clearBackStack();
        }

        // Example: strategy 6 is 2|4, so the current page gets a back entry and an open transition
        // and nothing is cleared; strategy 1 only clears, so the new page has nothing to go back
        // to.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 判断切换fragment是否需要动画
        if (shouldAnimate(strategy)) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        // 替换fragment
        ft.replace(frameId, frag);
        // 当某一fragment允许回退时，才需切入回退栈
        if (shouldAddToBackStack(strategy)) {
            // 使用当前fragment的id作为栈中的tag
            ft.addToBackStack(String.valueOf(mId));
            // The id pushed is the outgoing page's, because mId is updated only after the commit
            // below.
            backStack.add(mId);
        }
        // 以下方法不会抛出IllegalStateException
        ft.commitAllowingStateLoss();
        // 记录页面Id
        mId = fragId;
    }

    /**
     * 维护回退栈
     *
     * @param nextFrag
     * @param nextId
     */
    private void showTypeFragment(TypeFragment nextFrag, int nextId) {
        // 67为主界面id，不在主界面时需要先回到主界面
        if (mId != PayCONST.MAIN) {
            // Clearing and then showing the main page leaves main as the only page under the
            // target, so the back entry that showFragment adds returns the user to main.
            clearBackStack();// 先清空了
            // 压进入主页
            showMainFragment();
        }
        // 以策略6（清栈并压入回退栈）显示目标界面
        showFragment(nextFrag, nextId, 6);
    }

    /**
     * 支付结果尚未回调时，通知用户支付已取消
     */
    final void notifyPayCancelled() {
        // Nothing is sent once a payment result has been recorded; otherwise code 6001, its
        // resolved message and the current order go to onPayFinished, and the same order goes to
        // notifyDeliverGoods with false.
        if (!PayPrefs.isPayFinished()) {
            String message = PayResult.resolveMessage(6001);

            RechargeOrder order = OrderManager.getInstance().toRechargeOrder();
            RechargeCenter.getPayFinishedListener().onPayFinished(false, 6001, message, order);
            RechargeCenter.getPayFinishedListener().notifyDeliverGoods(false, order);
        }
    }

    /**
     * 显示主界面（入口界面）
     */
    private void showMainFragment() {
        // Replaces the container without a back entry and without touching backStack, using commit
        // rather than commitAllowingStateLoss; mId then becomes MAIN.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MainFragment f = new MainFragment();
        ft.replace(frameId, f);
        ft.commit();
        mId = PayCONST.MAIN;
    }

    /**
     * 清栈方法，清空所有的回退fragment
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count does not shrink inside the loop and one pop
        // is queued per entry; backStack is then emptied so both stacks agree.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        backStack.clear();
    }

    /**
     * 初始化页面时需要进入主界面，然后显示指定的界面
     *
     * @param previousId
     *            previous screen
     */
    private void initPage(int previousId) {
        // 1.进入主界面
        showMainFragment();
        // The main page goes in first with no back entry, and any other requested id is pushed
        // over it with strategy 6 so back returns to main; if the registry builds no fragment,
        // main stays shown.
        if (previousId != PayCONST.MAIN) {
            // 2.显示指定的界面
            showFragmentById(previousId, 6);
        }
    }

    /**
     * Each bit is tested on its own; for example strategy 6 gives false here and true for both the
     * back stack and the animation.
     */
    private boolean shouldClearStack(int strategy) {
        return (strategy & 1) == 1;
    }

    private boolean shouldAddToBackStack(int strategy) {
        return (strategy & 2) == 2;
    }

    private boolean shouldAnimate(int strategy) {
        return (strategy & 4) == 4;
    }

    @Override
    public void replaceFragment(BaseFragment frag, int id, int strategy) {
        // Passes the caller's strategy through unchanged, whereas pushFragment below always uses
        // 6.
        showFragment(frag, id, strategy);
    }

    @Override
    public final int getCurrentPageId() {
        return this.mId;
    }

    @Override
    public void pushFragment(BaseFragment frag, int id) {
        showFragment(frag, id, 6);
    }

    /**
     * 充值界面需要入栈的需要调用该方法，activity已保存状态时先暂存，恢复后再显示
     */
    @Override
    public void pushPendingFragment(BaseFragment frag, int id) {
        FtnnLog.v("pushResFragment: " + stateSaved);
        // With state not saved, strategy 1 clears the stack and shows the page with no back entry,
        // so the user cannot go back past it; if the transaction throws, the page is parked
        // instead of the exception propagating.
        if (!stateSaved) {
            try {
                // 清栈后显示fragment
                showFragment(frag, id, 1);
            } catch (Exception e) {
                // 显示失败时把fragment先压入栈,以后再显示
                pendingFragments.add(new FragmentSlot(frag, id));
            }
        } else {
            pendingFragments.add(new FragmentSlot(frag, id));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        // A touch whose point falls outside the decor view's hit rectangle is consumed here by
        // returning true and never reaches any view.
        this.getWindow().getDecorView().getHitRect(rect);

        // 阻止除界面以外区域获取点击事件
        if (!rect.contains((int) ev.getX(), (int) ev.getY()))
            return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The exit prompt needs all of these: prefs ask for it, the current page is neither an SMS
        // page nor the SMS extension page, payment is unfinished, and a previously used SMS type
        // exists whose fragment the registry can build. Otherwise the normal exit below runs.
        if (PayPrefs.isExitConfirmNeeded() && !PayCONST.SMS_SET.contains(mId)
                && mId != PayCONST.SMS_EXTENTION && !PayPrefs.isPayFinished()) {
            int prevId = AppEnv.getSmsType(); // 记录之前用过的短信方式
            boolean hasPrevId = (prevId != PayCONST.SMS_NONE);
            TypeFragment frag = hasPrevId ? FragmentFactoryRegistry.createFragment(prevId) : null;
            if (hasPrevId && null != frag) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(FtnnRes.RStringStr("m4399_rec_exit_try_sms"));
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        notifyPayCancelled();
                        // Calling RechargeActivity.super.finish bypasses this override, so the
                        // prompt is not evaluated a second time.
                        RechargeActivity.super.finish();
                    }
                });
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm switches to the earlier SMS type through showTypeFragment and
                        // keeps the activity open.
                        showTypeFragment(frag, prevId);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // mark the dialog has been shown, so that the dialog show only once.
                PayPrefs.markExitConfirmShown();
                return;
            }
        }
        // Reached when no prompt is shown; cancellation is reported, if payment is unfinished,
        // before the activity closes.
        notifyPayCancelled();

        super.finish();
    }

    // ////////////////////////////////////////////////////////////////
    // life-cycle and system callback //
    // ////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // 查询页面时不响应返回键
        // Back does nothing while an InquiryFragment is the page shown in the container.
        Fragment firstFrag = getSupportFragmentManager().findFragmentById(frameId);
        if (firstFrag instanceof InquiryFragment) {
            return;
        }
        // With no back entry left, super finishes the activity through finish above, and backStack
        // is empty then too; otherwise the matching id is popped so mId follows the pop.
        super.onBackPressed();
        // 每当fragmentManager中栈顶的pop后都需要设置最新的页面Id
        if (!backStack.isEmpty()) {
            mId = (Integer) backStack.pop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(RechargeSettings.getSettings().getOrientation());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                             WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Both stacks are created before initPage, because showFragment writes to backStack.
        backStack = new Stack();
        pendingFragments = new Stack();
        // set content view
        setContentView(FtnnRes.RLayout("m4399_rec_page_pay_activity"));
        // The "dId" extra names the page to open; without it only the main page is shown.
        initPage(getIntent().getIntExtra("dId", PayCONST.MAIN));
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is cleared first so that the retried push can commit. Only the top slot is
        // retried on each resume, and a slot that fails again is parked once more.
        stateSaved = false;
        if (!pendingFragments.isEmpty()) {
            FragmentSlot slot = (FragmentSlot) pendingFragments.pop();
            if (null != slot) {
                pushPendingFragment(slot.getFragment(), slot.getId());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * 按下时隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for touches no view consumed; on a down touch the focused view's soft keyboard
        // is hidden, and the event still goes to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setPageId(int nextId) {
        // Changes only the recorded id, with no transaction and no back entry; the card page uses
        // it when it switches cards in place.
        this.mId = nextId;
    }

    @Override
    public void switchPage(int nextId) {
        // Asking for the page already shown does nothing; any other id is built by the registry
        // and pushed with strategy 6.
        if (nextId != mId) {
            showFragmentById(nextId, 6);
        }
    }
}
