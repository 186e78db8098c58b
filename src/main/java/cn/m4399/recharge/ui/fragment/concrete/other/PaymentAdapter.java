/*
 * Feeds MainFragment's paymentItems into the payment grid, one cell per entry in index order. Each
 * icon loads asynchronously through the app's image loader and reaches the cell through
 * PaymentIconLoadingListener.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.provider.AppEnv;
import cn.m4399.recharge.provider.PayPrefs;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

class PaymentAdapter extends BaseAdapter {
	final MainFragment fragment;

	PaymentAdapter(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.paymentItems.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.paymentItems.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the plain position, matching the index-based valueAt lookups.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayIco item = (PayIco) fragment.paymentItems.valueAt(position);

		View view = convertView;
		// A recycled cell is reused as is; only a new cell is inflated, with no parent.
		if (view == null) {
			int layout = BaseFragment.RLayout("m4399_rec_item_payment");
			view = LayoutInflater.from(fragment.getActivity()).inflate(layout,
					null);
		}
		// A cell hides only when the item is SMS-like and SMS is enabled. INVISIBLE keeps the
		// cell's slot, so the grid does not shift, and a recycled view has its visibility set
		// again on every call.
		int visibility = item.smsLike && PayPrefs.isSmsEnabled() ? View.INVISIBLE
				: View.VISIBLE;
		view.setVisibility(visibility);

		ImageView imageView = (ImageView) view
				.findViewById(BaseFragment.RId("item_image"));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image arrives later, and the listener puts it on this cell's ImageView.
		AppEnv.getImageLoader().loadImage(item.icoUrl, AppEnv.getImageOptions(),
				new PaymentIconLoadingListener(this, item, imageView));
		TextView textView = (TextView) view.findViewById(BaseFragment.RId("item_text"));
		textView.setText(item.name);

		return view;
	}

}
