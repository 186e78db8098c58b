package cn.m4399.recharge.control.strategy.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.ui.widget.DialogHolder;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * The sum must match the channel's money rule or, with excess supported, not exceed its highest
 * amount (as PayIconList enables the icons).
 */
public class DefaultStrategy implements PayStrategy {

    @Override
    public boolean isPayable(FragmentActivity activity, OrderManager order, int id) {
        PayType type = PayTypeManager.getPayTypeById(id);
        String money = order.getSum();

        if (type.matchesRule(money)
                || (RechargeSettings.getSettings().isSupportExcess() && type.isAmountUnderLimit(money))) {
            return true;
        }

        DialogHolder.show(activity, FtnnRes.RStringStr("m4399_rec_amount_not_supported"), 2000);
        return false;
    }
}
