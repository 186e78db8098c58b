/*
 * Runs the shared steps of one payment attempt. pay stores the order data and UI callback, then
 * checks maintenance and the strategy; subclasses carry on through verifyOrder and requestOrder.
 * Results come back through finishPay or notifyPayFinished. Both go through handleResult, which
 * marks the payment finished, clears the stored record on success or processing, and shows the
 * result page via the callback. They then report to the pay-finished listener of RechargeCenter,
 * and finishPay can also queue the order with InqManager for inquiry or notification.
 */
package cn.m4399.recharge.control.payimpl.flow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.inquiry.InqManager;
import cn.m4399.recharge.control.payimpl.factory.RequestParamsBuilder;
import cn.m4399.recharge.control.strategy.pay.PayStrategy;
import cn.m4399.recharge.model.MoneyRange;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayPrefs;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.provider.SingleMarkRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import cn.m4399.recharge.ui.widget.DialogHolder;
import cn.m4399.recharge.ui.widget.MaintenanceDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * The basic process of payments.
 * <ul>
 * <li> 1. verify orders. </li>
 * <li> 2. pay. </li>
 * <li> 3. inquiry orders. </li>
 * <li> 4. deal with results </li>
 * </ul>
 */
public abstract class BasePayment {
    /**
     * Pay channel id. It keys the PayType lookup and is passed along with every page shown through
     * the callback.
     */
    public int mId;
    public FragmentActivity activity;
    protected PayType payInfo;

    /** Order manager */
    protected OrderManager payParams;

    /**
     * Server order number, null until the code receiving the created order assigns it
     * (ServerOrderCallback does). Record saving, record deletion and the timer and inquiry pages
     * all read it.
     */
    public String payOrder;
    /**
     * Set by pay or replaced by showErrorResult. showResultPage, showSmsTimer and showInquiry all
     * call it, so one of those two must run first.
     */
    private PayCallback callback;

    /** Strategy checking whether this payment supports the order */
    protected PayStrategy strategy;

    public BasePayment(FragmentActivity activity, int id) {
        this.activity = activity;
        this.mId = id;
        // The channel config is fetched once here. pay, getSelectableAmount and getMaxAmount read
        // its config later.
        payInfo = PayTypeManager.getPayTypeById(mId);
    }

    public static String RStringStr(String key) {
        return FtnnRes.RStringStr(key);
    }

    /**
     * Builds a result with channel PayCONST.NONE and code 5007, and swaps in the given callback so
     * the page goes there instead of to the one given to pay. It skips handleResult, so no
     * finished flag is set and no record is cleared.
     */
    void showErrorResult(String msg, PayCallback callback) {
        PayResult rlt = new PayResult(PayCONST.NONE, 5007, msg, null, null);

        this.callback = callback;
        showResultPage(rlt);
    }

    /**
     * The finished flag and record cleanup happen before the 6001 check. As a result, a 6001
     * result closes the activity with no result page but still counts as finished.
     */
    private void handleResult(PayResult rlt) {
        PayPrefs.setPayFinished(true);
        clearPayRecord(rlt);

        if (rlt.getCode() == 6001) {
            activity.finish();
            return;
        }

        showResultPage(rlt);
    }

    private void showResultPage(PayResult rlt) {
        Bundle args = new Bundle();
        args.putParcelable("pay_result", rlt);

        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(args);

        callback.onResultFragment(fragment, mId);
    }

    private void clearPayRecord(PayResult result) {
        // Clear pay record when get a result of success or processing.
        if (result.isSuccessOrProcessing()) {
            PayPrefs.removePayRecord(result.getId());
            PayPrefs.clearRecordState();
        }
    }

    // Hook after a finished payment; does nothing.
    private void afterPay() {
    }

    /**
     * Unlike finishPay, this keeps the result's own message and never queues an inquiry or notify.
     * payParams must already have been set by pay.
     */
    public void notifyPayFinished(PayResult rlt) {
        handleResult(rlt);
        boolean status = rlt.isSuccessOrProcessing();
        RechargeOrder order = payParams.toRechargeOrder(mId,payOrder);
        RechargeCenter.getPayFinishedListener().onPayFinished(status, rlt.getCode(),
                rlt.getMsg(), order);
    }

    /**
     * A success or processing result has its message replaced with the message for code 5003
     * before the page shows. inquiry queues the order for later status checks. notify queues it
     * with state 1 for codes 5003 and 9000 and state 2 for any other code; for example, code 9000
     * with notify true gives state 1.
     */
    public void finishPay(PayResult rlt, boolean inquiry, boolean notify) {
        boolean status = rlt.isSuccessOrProcessing();

        if (status) {
            rlt.setMsg(getErrorMessage(5003));
        }
        handleResult(rlt);

        RechargeOrder order = payParams.toRechargeOrder(mId,payOrder);
        // A separate Order object, built from the same params and payOrder, is what goes to
        // InqManager.
        Order recOrder = payParams.newOrder(mId, payOrder);

        RechargeCenter.getPayFinishedListener().onPayFinished(status, rlt.getCode(),
                rlt.getMsg(), order);

        if (inquiry) {
            InqManager.enqueueInq(recOrder);
        }

        if (notify) {
            int code = rlt.getCode();
            boolean success = code == 5003
                    || code == 9000;
            recOrder.setState(success ? 1
                    : 2);
            // Enqueue a notification of your orders
            InqManager.enqueueNotify(recOrder);
        }

        afterPay();
    }

    /**
     * Get order information from snapshot object.
     */
    protected void setPayParams(OrderManager params) {
        payParams = params.copy();
    }

    /**
     * Returns true when the channel is in maintenance (the dialog is shown and nothing else
     * happens) or when checkStrategy rejects the order. False means the caller may go on with this
     * payment. Params and callback are stored before either check so that later steps can use
     * them.
     */
    public boolean pay(OrderManager params, PayCallback callback) {
        setPayParams(params);
        this.callback = callback;

        // Channel is under maintenance.
        if (payInfo.isInTimeWindow()) {
            showMaintenanceDialog(payInfo.config.maintainMsg);
            return true;
        }

        // If it can pay by your payment.
        return !checkStrategy();
    }

    /**
     * Verify the pay params and return the result as callback.
     *
     * @param params the pay params of pay panel.
     */
    protected void verifyOrder(OrderManager params) {
        String extra = params.getExtra();

        // An order with no extra skips the server mark check and goes straight to order creation.
        if (TextUtils.isEmpty(extra)) {
            requestOrder();
            return;
        }

        // The same time string is both signed and sent with the request.
        String time = String.valueOf(System.currentTimeMillis());
        // Compute signature with the game key.
        String sign = StringUtils.generateSign(params.getMark(), extra, time,
                RechargeSettings.getSettings().getGameKey());

        RequestParams markParams = new RequestParams();
        markParams.add("mark", params.getMark());
        markParams.add("extra", extra);
        markParams.add("time", time);
        markParams.add("gamekey", RechargeSettings.getSettings().getGameKey());
        markParams.add("sign", sign);

        // OrderQueryCallback calls requestOrder only when the check succeeds, so order creation
        // waits for this reply.
        SingleMarkRequest.MarkCallback callback = new OrderQueryCallback(this);
        new SingleMarkRequest(markParams, callback)
                .submitMark(RStringStr("m4399_rec_on_processing"));
    }

    public String getErrorMessage(int code) {
        return PayResult.resolveMessage(code);
    }

    /**
     * Builds request parameters for creating an order on the server.
     *
     * @param id pay channel id when paying.
     * @return request parameters.
     */
    protected RequestParams buildRequestParams(String id) {
        return RequestParamsBuilder.build(id, payParams);
    }

    /**
     * Show a maintenance dialog. Only invoked when necessary.
     *
     * @param msg pay message.
     */
    protected void showMaintenanceDialog(String msg) {
        // The title is the m4399_rec_mt_title format string, with the channel name resource
        // filling its placeholder.
        String title = String.format(RStringStr("m4399_rec_mt_title"),
                RStringStr("m4399_rec_mt_channel"));
        MaintenanceDialog dialog = new MaintenanceDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
    }

    public void showOrderError(String msg) {
        String pre = RStringStr("m4399_rec_result_order_error");

        if (!StringUtils.isEmpty(msg)) {
            // For example, msg "timeout" gives the base error text followed by "（timeout）" in
            // full-width parentheses. An empty msg leaves the base text alone.
            pre = pre + "（" + String.format("%1$s", msg) + "）";
        }

        DialogHolder.show(activity, pre, 2000);
    }

    /**
     * Creates the order and starts the payment.
     */
    protected abstract void requestOrder();

    /**
     * Checks whether the manner can pay by now.
     *
     * @return true is supported pay by this method, otherwise false.
     */
    protected boolean checkStrategy() {
        // strategy must be set by the subclass; ServerPayment overrides this method instead.
        return strategy.isPayable(activity, payParams, mId);
    }

    /**
     * Returns the amount to preselect for this channel, or -1. With excess input allowed and a
     * true range whose minimum is 10, an order of 5 gives 10 and an order of 30 gives 30. Without
     * excess input, the order amount is kept only if the range allows it; otherwise the result is
     * -1.
     */
    public final int getSelectableAmount() {
        boolean inputAble = RechargeSettings.getSettings().isSupportExcess();
        int oAmount = OrderManager.getInstance().getMoneyAsInt();

        MoneyRange range = new MoneyRange(payInfo.config.moneyRange);
        int refAmount = range.getMin();
        int amount;
        if (inputAble) {
            if (range.isRange()) {
                amount = (refAmount > oAmount) ? refAmount : oAmount;
            } else {
                amount = range.ceilAllowed(oAmount);
            }
        } else {
            amount = range.isAllowed(oAmount) ? oAmount : -1;
        }
        return amount;
    }

    /**
     * Uses the same -1 rule as getSelectableAmount when excess input is off. With it on, a true
     * range yields its maximum; otherwise the result is whatever nextAllowedAfter gives for the
     * order amount.
     */
    public final int getMaxAmount() {
        boolean inputAble = RechargeSettings.getSettings().isSupportExcess();
        int oAmount = OrderManager.getInstance().getMoneyAsInt();

        MoneyRange range = new MoneyRange(payInfo.config.moneyRange);
        int refAmount = range.getMax();
        int amount;
        if (inputAble) {
            if (range.isRange()) {
                amount = refAmount;
            } else {
                amount = range.nextAllowedAfter(oAmount);
            }
        } else {
            amount = range.isAllowed(oAmount) ? oAmount : -1;
        }
        return amount;
    }

    public void saveOrderRecord() {
        // Save the record of the order, under the uid the order request has confirmed.
        payParams.setUid(OrderManager.getInstance().getUid());
        // Must run after payOrder is set. The channel id goes in as a string, and the record is
        // stored through the provider-side OrderManager, a different class from the model
        // OrderManager used above.
        Order record = payParams.newOrder(String.valueOf(mId), payOrder);
        cn.m4399.recharge.provider.order.OrderManager.getInstance().insertOrder(record);
    }

    public void deleteOrderRecord() {
        // Delete the record of the order.
        cn.m4399.recharge.provider.order.OrderManager.getInstance().deleteOrder(payOrder);
    }

    /**
     * Shows the SMS countdown page for payOrder. Its result goes to PayResultHandler, which calls
     * finishPay.
     */
    public void showSmsTimer() {
        Bundle args = new Bundle();
        args.putString("porder", payOrder);

        SmsTimerFragment fragment = new SmsTimerFragment();
        fragment.setArguments(args);
        fragment.setCallback(new PayResultHandler(this));

        callback.onFragment(fragment, mId);
    }

    /**
     * Shows the inquiry page for payOrder. Its result goes through InquiryResultHandler, which
     * also handles the cancel code 6001.
     */
    public void showInquiry() {
        Bundle args = new Bundle();
        args.putString("porder", payOrder);

        InquiryFragment fragment = new InquiryFragment();
        fragment.setArguments(args);
        fragment.setCallback(new InquiryResultHandler(this));

        callback.onFragment(fragment, mId);
    }
}
