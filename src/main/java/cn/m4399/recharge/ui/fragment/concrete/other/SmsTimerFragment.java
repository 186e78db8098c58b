/*
 * Waits for an SMS payment to be confirmed by polling the server about once a second for the order
 * passed in the arguments under "porder". onStart runs an SmsCountDownTimer over the pay type's
 * smsTimeout. Each tick sends a query whose reply InquiryResponseHandler routes to
 * handleInquiryResult or reportTimeoutFailure. A confirmed payment cancels the timer and reports
 * 9000, and the timer's end reports 9002. setCallback must be called before any result arrives.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.PayResultCallback;
import cn.m4399.recharge.provider.PayTypeManager;
import com.loopj.android.http.AsyncHttpClient;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class SmsTimerFragment extends BaseFragment {

	PayType product;
	int mId;
	/**
	 * Starts at totalMillis and drops by 1000 on each tick. reportTimeoutFailure acts only once
	 * this reaches zero or below.
	 */
	long remainingMillis;
	private long totalMillis;
	private SmsCountDownTimer countDownTimer;
	String porder;
	boolean resultSent;
	PayResultCallback callback;

	/**
	 * Reports 7003 only for a failed or empty poll after the countdown has used up
	 * remainingMillis, and marks the result as sent.
	 */
	final void reportTimeoutFailure() {
		if (remainingMillis <= 0) {
			PayResult payResult = new PayResult(mId, 7003,
					getMessage(7003), porder,
					product.config.tips);
			callback.onResult(payResult);
			resultSent = true;
		}
	}

	final void updateTimerText() {
		TextView timeCount = (TextView) findViewByName("left_time_text");
		if (timeCount != null && hasTimeLeft()) {
			timeCount.setVisibility(View.VISIBLE);

			// Whole seconds are truncated, so 59500 ms shows 59. The count is coloured orange
			// (ARGB 0xFFFF7F17) inside the localized template.
			String countText = String.valueOf(remainingMillis / 1000L);
			CharacterStyle span = new ForegroundColorSpan(0xFFFF7F17);
			CharacterStyle[] styles = new CharacterStyle[] { span };
			SpannableStringBuilder label = StringUtils.sectionFormat(countText,
					RStringStr("m4399_rec_duanxin_timer"), styles);
			timeCount.setText(label);
		}
	}

	/**
	 * This checks the configured total, not the time remaining, so the label updates on every tick
	 * whenever totalMillis is above 1 ms.
	 */
	private boolean hasTimeLeft() {
		return totalMillis > 1;
	}

	final void inquirePayResult() {
		// Each poll uses a new client, sends porder as a query parameter, and gets a new handler
		// bound to this fragment.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://pay.example/pay/sdk_pay_notify.php?ac=display&porder="
				+ porder;
		FtnnLog.v("inquiryPayResult, url: " + url);

		client.get(url, new InquiryResponseHandler(this));
	}

	private void bindTitle() {
		TextView titleView = (TextView) findViewByName("sdk_title");
		if (titleView != null) {
			titleView.setText(product.config.title);
		}
	}

	final void handleInquiryResult(JSONObject response) {
		// Success needs all three at once: upstat 1, order_stat "1" and stat "success". A missing
		// key yields the opt default, which fails its test, so any other reply is ignored and
		// polling goes on.
		if (response.optInt("upstat") == 1
				&& response.optString("order_stat").equals("1")
				&& response.optString("stat").equals("success")) {
			// The timer is cancelled first, so no later tick polls again and the finish cannot
			// report 9002.
			countDownTimer.cancel();

			if (!resultSent) {
				PayResult payResult = new PayResult(mId, 9000,
						getMessage(9000), porder,
						null);
				callback.onResult(payResult);
				resultSent = true;
			}
		}
	}

	public void setCallback(PayResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void initData() {
		Bundle data = getArguments();

		mId = currentPageId();
		product = PayTypeManager.getPayTypeById(mId);
		porder = data.getString("porder");
		// smsTimeout is in seconds; for example, 60 gives 60000 ms for both the total and the
		// remaining time.
		totalMillis = product.config.smsTimeout * 1000;
		remainingMillis = totalMillis;
	}

	protected void setupViews() {
		bindTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(RLayout("m4399_rec_page_duanxin_timer"),
				container, false);
		setupViews();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Ticks every 1000 ms over totalMillis, matching the 1000 taken off remainingMillis per
		// tick. Only the first start creates the timer, so a return to this page does not poll twice.
		if (countDownTimer == null) {
			countDownTimer = new SmsCountDownTimer(this, totalMillis, 1000);
			countDownTimer.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// No polling or result once the page is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

}
