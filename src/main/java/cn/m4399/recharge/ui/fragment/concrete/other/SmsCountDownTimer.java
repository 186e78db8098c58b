/*
 * Drives the SMS payment wait. Each tick polls the server and counts down the fragment's remaining
 * time, and the finish sends result 9002 unless a result was already sent.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.CountDownTimer;

import cn.m4399.recharge.model.PayResult;

class SmsCountDownTimer extends CountDownTimer {
	final SmsTimerFragment fragment;

	public SmsCountDownTimer(SmsTimerFragment fragment, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.fragment = fragment;
	}

	@Override
	public void onFinish() {
		// resultSent is shared with the fragment, so a success already reported by
		// handleInquiryResult keeps this from sending a second result.
		if (!fragment.resultSent) {
			fragment.resultSent = true;

			PayResult payResult = new PayResult(fragment.mId,
					9002,
					fragment.getMessage(9002),
					fragment.porder, fragment.product.config.tips);
			fragment.callback.onResult(payResult);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Poll the server once per tick while time remains.
		if (fragment.remainingMillis > 0) {
			fragment.inquirePayResult();
			fragment.remainingMillis -= 1000;
			fragment.updateTimerText();
		}
	}

}
