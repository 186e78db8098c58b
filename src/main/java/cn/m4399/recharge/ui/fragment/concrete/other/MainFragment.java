/*
 * Shows the recharge home page: the order amount and unit, a subject line, role info, a grid of
 * payment icons filtered by that amount, and an optional popup that opens the history record page.
 * initData fills order and paymentItems, which the bind methods and the grid helpers read.
 * PaymentAdapter, PaymentIconLoadingListener and PaymentItemClickListener all call back into this
 * fragment. The popup exists only when the settings give a positive order lifetime. It is posted
 * on resume and is dismissed and dropped on pause, view destruction and destroy, so each resume
 * builds a fresh one.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.strategy.role.RoleInfoStrategy;
import cn.m4399.recharge.control.strategy.subject.SubjectFormatterFactory;
import cn.m4399.recharge.control.strategy.subject.SubjectFormatter;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.AppEnv;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayIconList;
import cn.m4399.recharge.provider.PayPrefs;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.MaintenanceDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

public class MainFragment extends BaseFragment {

	private GridView paymentGrid;
	/**
	 * The adapter and the click listener read this by index through valueAt, so a grid position is
	 * an index into this array, not one of its keys.
	 */
	SparseArray paymentItems;
	private OrderManager order;
	private SubjectFormatter subjectFormatter;
	private PopupWindow recordEntryPopup;
	/**
	 * Set from the order lifetime in the settings; it gates both showing and dismissing the
	 * history popup.
	 */
	private boolean hasRecordEntry;

	private void bindUnit() {
		TextView unit = (TextView) findViewByName("unit");
		if (unit != null) {
			unit.setText(RString("m4399_rec_unit_yuan"));
		}
	}

	private void bindSum() {
		TextView sum = (TextView) findViewByName("sum");
		if (sum != null) {
			sum.setText(order.getAmount());
		}
	}

	private void bindSubject() {
		// The formatter builds a subject from the amount, and that subject then fills the
		// localized template's placeholder.
		String subject = subjectFormatter.formatSubject(order.getAmount());
		subject = String.format(RStringStr("m4399_rec_good_subject"),
				subject);
		TextView subjectView = (TextView) findViewByName("subject");
		if (subjectView != null) {
			subjectView.setText(subject);
		}
	}

	private void bindRoleInfo() {
		TextView roleTip = (TextView) findViewByName("role_info");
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
		order = OrderManager.getInstance();
		PayTypeManager.refreshStatus(order.getAmount());
		paymentItems = PayIconList.filterIcons(order.getAmount());
		subjectFormatter = SubjectFormatterFactory.create();
		roleInfoStrategy = RoleInfoStrategy.getInstance();
		hasRecordEntry = RechargeSettings.getSettings().getPorderLifeTime() > 0;
	}

	final void openHistoryRecord() {
		HistoryRecordFragment historyFragment = new HistoryRecordFragment();
		fragmentListener.replaceFragment(historyFragment, PayCONST.MAIN, 6);
	}

	/**
	 * Called by PaymentIconLoadingListener with the item's time-window flag. Without the flag the
	 * bare icon comes back; with it, the subscript is stacked over the icon in a LayerDrawable,
	 * where the later layer draws on top.
	 */
	final Drawable buildItemDrawable(Boolean subscriptNeeded, Bitmap bitmap) {
		Resources resources = AppEnv.getAppContext().getResources();
		BitmapDrawable iconDrawable = new BitmapDrawable(resources, bitmap);
		if (!subscriptNeeded) {
			return iconDrawable;
		}

		// Append subscript drawable.
		int subscriptRes = MainFragment.this
				.RDrawable("m4399_rec_mt_subscript");
		BitmapDrawable subscriptDrawable = (BitmapDrawable) resources
				.getDrawable(subscriptRes);
		Drawable[] layers = new Drawable[] { iconDrawable, subscriptDrawable };
		return new LayerDrawable(layers);
	}

	final void showRecordEntry() {
		// Built lazily and then reused until dismissRecordEntry clears it. Nothing is built when
		// there is no activity or it is finishing, since inflating needs one.
		if (recordEntryPopup == null) {
			Activity host = getActivity();
			if (host == null || host.isFinishing()) {
				return;
			}
			LayoutInflater inflater = LayoutInflater.from(MainFragment.this
					.getActivity());
			TextView showHistory = (TextView) inflater.inflate(
					RLayout("m4399_rec_popwin_record_entry"), null);
			showHistory
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openHistoryRecord();
						}
					});
			// The popup is not focusable, so it does not take focus from the page.
			recordEntryPopup = new PopupWindow(showHistory,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			recordEntryPopup.setAnimationStyle(FtnnRes.RStyle(
					"m4399HistoryRecordEntryAnim"));
		}

		// The isShowing check keeps a second resume from showing it twice. The offset lifts it off
		// the bottom-right corner of the root view by a dimension resource.
		if (!recordEntryPopup.isShowing()) {
			int bottomOffset = AppEnv
					.getAppContext()
					.getResources()
					.getDimensionPixelSize(
							FtnnRes.R("m4399_rec_record_entry_offset", "dimen"));
			recordEntryPopup.showAtLocation(rootView, Gravity.BOTTOM
					+ Gravity.RIGHT, 0, bottomOffset);
		}
	}

	private void dismissRecordEntry() {
		if (hasRecordEntry && recordEntryPopup != null) {
			recordEntryPopup.dismiss();
			// Clearing the field makes the next showRecordEntry build a new popup instead of
			// reusing a dismissed one.
			recordEntryPopup = null;
		}
	}

	/**
	 * Used by the click listener to show an item's shutdown tips. The title template is filled
	 * with the channel string.
	 */
	final void showMessageDialog(String message) {
		MaintenanceDialog dialog = new MaintenanceDialog(getActivity());
		dialog.setTitle(String.format(
				MainFragment.this.RStringStr("m4399_rec_mt_title"),
				MainFragment.this.RStringStr("m4399_rec_mt_channel")));
		dialog.setMessage(message);
		dialog.show();
	}

	private void initPaymentGrid() {
		paymentGrid = (GridView) findViewByName("payment_gridview");
		PaymentAdapter paymentAdapter = new PaymentAdapter(this);
		paymentGrid.setAdapter(paymentAdapter);
		paymentGrid.setOnItemClickListener(new PaymentItemClickListener(this));
	}

	protected void setupViews() {
		initPaymentGrid();
		bindSum();
		bindSubject();
		bindUnit();
		bindRoleInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(RLayout("m4399_rec_page_main"), container,
				false);
		setupViews();

		PayPrefs.save();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissRecordEntry();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dismissRecordEntry();
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissRecordEntry();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The popup needs an attached root view, so show it once the view is laid out.
		if (hasRecordEntry) {
			rootView.post(new Runnable() {
				@Override
				public void run() {
					showRecordEntry();
				}
			});
		}
	}
}
