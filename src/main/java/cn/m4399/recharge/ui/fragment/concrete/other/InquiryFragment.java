/*
 * Polls the server for the state of one payment order and reports the outcome through a
 * PayResultCallback. initData reads the pay type, the order id, a countdown from the type's
 * timeout and the current account. onStart posts timerTask once; every second it queries the order
 * and lowers the countdown, then switches to an abandon button when the countdown ends. A paid
 * reply reports 9000. A failed or empty reply after the countdown reports 7003, and confirming
 * abandon reports USER_CANCELED. Each of these sets finished, which stops the polling. setCallback
 * must be called before any result is reported.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.control.strategy.role.RoleInfoStrategy;
import cn.m4399.recharge.model.Account;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.PayResultCallback;
import cn.m4399.recharge.provider.PayTypeManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.ConfirmDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.apache.http.Header;
import org.json.JSONObject;

public class InquiryFragment extends BaseFragment {
    /**
     * 支付方式类别 id
     */
    private int mId;
    /**
     * The pay type for this page; its config supplies the timeout and csId.
     */
    private PayType order;
    private Account account;
    /**
     * 支付结果回调
     */
    private PayResultCallback callback;
    /**
     * One client per fragment; inquiryRequest holds the latest call so the next query can cancel
     * it.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    private RequestHandle inquiryRequest;

    /**
     * 订单轮询查询剩余时间
     */
    long remainingTime;
    /**
     * Set once a result is reported; stops timerTask from rescheduling and keeps a paid reply from
     * being reported twice.
     */
    boolean finished;
    /**
     * Guards onStart so returning to the page does not post a second timer chain.
     */
    private boolean started;

    private String payOrderId;

    final void updateTimer() {
        TextView tvTimer = (TextView) findViewByName("m4399_id_inquiry_timer");
        // The value is shown before it is decremented. With a timeout of 3, setupViews shows 3,
        // the next two ticks show 2 and 1, and the third tick shows the abandon button.
        String time = FtnnRes.RStringStr("m4399_rec_on_inquiring_time_formatter", remainingTime);
        tvTimer.setText(time);
        remainingTime--;
    }

    final void showAbandonButton() {
        TextView tvTimer = (TextView) findViewByName("m4399_id_inquiry_timer");
        // 设置文字
        String text = RStringStr("m4399_rec_on_inquiring_abandon");
        tvTimer.setText(text);
        // 设置点击
        tvTimer.setEnabled(true);
        tvTimer.setClickable(true);
        // Runs on every tick after the countdown, and each call replaces the previous listener.
        tvTimer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbandonDialog();
            }
        });
    }

    final void showAbandonDialog() {
        // Confirming reports cancellation; declining only closes the dialog, and polling goes on.
        final ConfirmDialog confirm = new ConfirmDialog(getActivity());
        confirm.setMessage(RStringStr("m4399_rec_on_inquiring_abandon_confirm"));
        confirm.setPositiveAction(new ConfirmDialog.Action() {
            @Override
            public void onClick(Object btn) {
                finishOnAbandon();
            }
        });
        confirm.setNegativeAction(new ConfirmDialog.Action() {
            @Override
            public void onClick(Object btn) {
                confirm.dismiss();
            }
        });
        confirm.show();
    }

    /**
     * 轮询查询
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The task posts itself again before updating, so ticks keep one second apart; once
            // finished is true nothing is posted and the chain ends.
            if (!finished) {
                queryOrderState();
                findViewByName("m4399_id_inquiry_timer").postDelayed(this, 1000);

                if (0 < remainingTime) {
                    updateTimer();
                } else {
                    showAbandonButton();
                }
            }
        }
    };


    final void queryOrderState() {
        // Cancels a query that has not returned yet, so at most one query is in flight.
        if (inquiryRequest != null)
            inquiryRequest.cancel(true);

        final String url = "https://recharge.example/pay/sdk_pay_notify.php?ac=display&porder=" + payOrderId;
        FtnnLog.v("inquiryOrderState, url: " + url);

        inquiryRequest = httpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                                  Throwable tr) {
                super.onFailure(statusCode, headers, response, tr);
                FtnnLog.v("inquiryOrderState, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + response + "]");

                // A failure ends the inquiry only once the countdown has reached zero; before
                // that, the next tick simply retries.
                finishOnTimeout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable tr,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, tr, errorResponse);
                FtnnLog.v("inquiryOrderState, onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");

                finishOnTimeout();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("inquiryOrderState, onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");

                if (response == null) {
                    finishOnTimeout();
                    return;
                }

                handleInquiryResult(response);
            }
        });
    }

    final void finishOnTimeout() {
        // Before the countdown runs out this does nothing, so failures then are silent.
        if (remainingTime <= 0) {
            PayResult err = new PayResult(mId, 7003, getMessage(7003),
                    payOrderId, order.config.csId);
            callback.onResult(err);

            finished = true;
        }
    }

    final void finishOnAbandon() {
        callback.onResult(PayResult.USER_CANCELED);
        finished = true;
    }

    final void handleInquiryResult(JSONObject response) {
        // 更新成功
        if (response.optInt("upstat") == 1) {
            // 支付成功
            if (response.optString("order_stat").equals("1")
                    && response.optString("stat").equals("success")) {
                // A late reply from an earlier query must not report a second result.
                if (!finished) {
                    PayResult err = new PayResult(mId, 9000, getMessage(9000), payOrderId, null);
                    callback.onResult(err);

                    finished = true;
                }
            } else {
                // 继续轮询
                FtnnLog.v("Pay order not updated, continue inquiring");
            }
        }
    }

    public void setCallback(PayResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        mId = currentPageId();
        // Used without a null check, so the page id must map to a known pay type; its timeout is
        // counted in one-second ticks.
        order = PayTypeManager.getPayTypeById(mId);
        // 支付订单 ID
        payOrderId = getArguments().getString("porder");
        remainingTime = order.config.timeout;
        // 当前登录帐号
        account = RoleInfoStrategy.getCurrentAccount();
    }

    protected void setupViews() {
        // First display and first decrement of the countdown, before the timer starts.
        updateTimer();
        TextView tvPayOrderId = (TextView) findViewByName("m4399_id_inquiry_order");
        tvPayOrderId.setText(FtnnRes.RStringStr("m4399_rec_eorder_formatter", payOrderId));

        // 登录帐户
        TextView tvAccount = (TextView) findViewByName("m4399_id_inquiry_uid");
        tvAccount.setText(account.getUid());
    }

    /* Fragment Lifecycle */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(RLayout("m4399_rec_page_inquiry"), container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 启动查询
        if (!started) {
            // The first query runs one second after the page starts.
            findViewByName("m4399_id_inquiry_timer").postDelayed(timerTask, 1000);
            started = true;
        }
    }

}
