/*
 * Receives a finished icon download for one grid cell. It puts the drawable built by the fragment
 * into that cell's ImageView, and the fragment adds the subscript when the item is in its time
 * window.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.m4399.recharge.model.PayIco;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class PaymentIconLoadingListener extends SimpleImageLoadingListener {
	final PaymentAdapter adapter;
	final PayIco item;
	final ImageView imageView;

	PaymentIconLoadingListener(PaymentAdapter adapter, PayIco item,
			ImageView imageView) {
		super();
		this.adapter = adapter;
		this.item = item;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap leaves the image view unchanged.
		if (loadedImage != null) {
			Drawable iconDrawable = adapter.fragment.buildItemDrawable(
					item.isInTimeWindow(), loadedImage);

			imageView.setImageDrawable(iconDrawable);
		}
	}
}
