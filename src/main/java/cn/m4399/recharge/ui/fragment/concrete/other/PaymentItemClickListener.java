/*
 * Handles a tap on a payment grid cell. An item in its time window shows its shutdown tips in a
 * dialog; otherwise the fragment switches to the page of the first usable channel.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.view.View;
import android.widget.AdapterView;

import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.Set;

class PaymentItemClickListener implements AdapterView.OnItemClickListener {
	final MainFragment fragment;

	PaymentItemClickListener(MainFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PayIco item = (PayIco) fragment.paymentItems.valueAt(position);

		FtnnLog.v("PayItemClickedListener, " + item);
		if (item.isInTimeWindow()) {
			fragment.showMessageDialog(item.shutdownTips);
		} else {
			// Pick the first enabled channel that is not shut down.
			for (Integer channel : (Set<Integer>) item.channels) {
				PayType channelPayType = PayTypeManager.getPayTypeById(channel);
				if (channelPayType == null
						|| !channelPayType.enabled
						|| channelPayType.isInTimeWindow()) {
					continue;
				}
				FtnnLog.v("PayItemClickedListener, " + channelPayType);
				fragment.fragmentListener.switchPage(channel);
				break;
			}
		}
	}
}
