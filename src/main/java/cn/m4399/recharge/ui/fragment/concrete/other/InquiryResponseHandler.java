/*
 * Turns the JSON reply of one payment-status poll into a call on the owning SMS timer fragment. A
 * parsed reply goes to handleInquiryResult, while an HTTP failure or a null reply goes to
 * reportTimeoutFailure.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.apache.http.Header;
import org.json.JSONObject;

class InquiryResponseHandler extends JsonHttpResponseHandler {
	final SmsTimerFragment fragment;

	InquiryResponseHandler(SmsTimerFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);

		FtnnLog.v("inquiryPayResult, onFailure: [ statusCode=" + statusCode
				+ ", responseString=" + responseString + "]");
		// A failure while the countdown still runs is dropped, because reportTimeoutFailure does
		// nothing while remainingMillis is above zero; the next tick simply polls again.
		fragment.reportTimeoutFailure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);

		FtnnLog.v("inquiryPayResult, onFailure: [ statusCode=" + statusCode
				+ ", errorResponse=" + errorResponse + "]");
		fragment.reportTimeoutFailure();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		FtnnLog.v("inquiryPayResult, onSuccess: [ statusCode=" + statusCode
				+ ", response=" + response + "]");
		if (response == null) {
			fragment.reportTimeoutFailure();
			return;
		}
		fragment.handleInquiryResult(response);
	}
}
