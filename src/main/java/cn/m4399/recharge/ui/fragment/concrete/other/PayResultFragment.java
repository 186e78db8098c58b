/*
 * Shows the outcome of one payment. The title comes from the pay type whose id matches the current
 * page, and a success or failure icon sits inline before the result message. Optional warm tips,
 * the order number and role info follow. initData reads the PayResult parcel from the arguments
 * under "pay_result", so the arguments must be set, and setupViews then binds each view from it
 * after the layout is inflated.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.control.strategy.role.RoleInfoStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnHelpWebDialog;
import cn.m4399.recharge.utils.common.StringUtils;

public class PayResultFragment extends BaseFragment {

	protected PayType payType;
	protected PayResult payResult;
	protected int mId;
	private OrderManager order;

	protected void bindTitle() {
		TextView titleView = (TextView) findViewByName("sdk_title");
		if (titleView != null) {
			titleView.setText(payType.config.title);
		}
	}

	private void bindResultIcon() {
		// Both success and processing get the success icon; only other results get the failed one.
		int icon = RDrawable(payResult.isSuccessOrProcessing() ? "m4399_rec_pay_success"
				: "m4399_rec_pay_failed");
		TextView title = (TextView) findViewByName("pay_result");
		if (title != null) {
			Drawable drawable = this.getResources().getDrawable(icon);
			// The icon is a square whose side is the text size in pixels, so it matches the height
			// of the message line.
			int imageSize = (int) title.getTextSize();
			drawable.setBounds(0, 0, imageSize, imageSize);
			ImageSpan imageSpan = new ImageSpan(drawable,
					ImageSpan.ALIGN_BASELINE);
			// The icon replaces the "[image]" placeholder in front of the message.
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					"[image] " + payResult.getMsg());
			// The span covers indices 0 to 7, exactly the seven characters of "[image]". The space
			// and the message stay plain text.
			ssb.setSpan(imageSpan, 0, 7,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			title.setText(ssb);
		}
	}

	/**
	 * The prefix and the text follow one rule: both are visible only when the tips are non-empty.
	 * The text already set in the layout serves as the format template for the tips.
	 */
	private void bindWarmTip() {
		String warmTips = payResult.getWarmTips();
		TextView warmTipText = (TextView) findViewByName("warm_tip");
		TextView warmTipPrefix = (TextView) findViewByName("warm_tip_port_prefix");
		if (warmTipPrefix != null) {
			if (!StringUtils.isEmpty(warmTips)) {
				warmTipPrefix.setVisibility(View.VISIBLE);
			} else {
				warmTipPrefix.setVisibility(View.GONE);
			}
		}

		if (warmTipText != null) {
			if (!StringUtils.isEmpty(warmTips)) {
				warmTips = String.format(warmTipText.getText().toString(),
						warmTips);
				warmTipText.setVisibility(View.VISIBLE);
				warmTipText.setText(warmTips);
			} else {
				warmTipText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unlike the other views, pay_eorder is used without a null check, so the layout must contain
	 * it. Its layout text is the template for the extra message. With no extra message, both the
	 * prefix and the number are hidden.
	 */
	private void bindOrderNumber() {
		TextView eorderTextView = (TextView) findViewByName("pay_eorder");
		String eorderText = payResult.getExtraMsg();
		String formerText = eorderTextView.getText().toString();
		if (!StringUtils.isEmpty(eorderText)) {
			eorderTextView.setVisibility(View.VISIBLE);
			eorderTextView.setText(String.format(formerText, eorderText));
		} else {
			TextView eorderPrefixTextView = (TextView) findViewByName("pay_order_prefix");
			if (eorderPrefixTextView != null) {
				eorderPrefixTextView.setVisibility(View.GONE);
			}
			eorderTextView.setVisibility(View.GONE);
		}
	}

	private void bindRoleInfo() {
		TextView roleTip = (TextView) findViewByName("pay_identity");
		if (roleTip != null) {
			if (roleInfoStrategy.hasRoleInfo()) {
				roleTip.setVisibility(View.VISIBLE);
				roleTip.setText(roleInfoStrategy.getRoleInfo());
			} else {
				roleTip.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initData() {
		Bundle data = getArguments();

		order = OrderManager.getInstance();
		// The payType is looked up by this page's id, so the title comes from that pay type.
		mId = currentPageId();
		payType = PayTypeManager.getPayTypeById(mId);
		// The result arrives as a Parcelable built by whoever opened this page.
		payResult = data.getParcelable("pay_result");
		roleInfoStrategy = RoleInfoStrategy.getInstance();
	}

	@Override
	protected void bindClickListeners() {
		super.bindClickListeners();
		TextView helpLink = (TextView) findViewByName("sdk_help_link");
		if (helpLink != null) {
			helpLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showHelpDialog();
				}
			});
		}
	}

	/**
	 * The host activity must offer getSupportFragmentManager, since the help dialog is shown
	 * through it.
	 */
	public void showHelpDialog() {
		FtnnHelpWebDialog helpWebDialog = FtnnHelpWebDialog.newInstance();
		helpWebDialog.show(getActivity().getSupportFragmentManager(),
				"HelpWebDialog");
	}

	protected void setupViews() {
		bindTitle();
		bindResultIcon();
		bindWarmTip();
		bindOrderNumber();
		bindRoleInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(RLayout("m4399_rec_page_pay_result"),
				container, false);
		setupViews();

		return rootView;
	}
}
