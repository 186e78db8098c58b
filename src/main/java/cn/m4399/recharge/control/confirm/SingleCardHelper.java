/*
 * Reads the card serial and password from the page and wraps them with the current order in a
 * CardPayOrder, which is returned in place of the original order.
 */
package cn.m4399.recharge.control.confirm;

import android.view.View;
import android.widget.EditText;

import cn.m4399.recharge.model.order.CardPayOrder;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.utils.common.FtnnRes;

public class SingleCardHelper {

    /**
     * 读取卡号、密码，生成卡类订单。A missing input field passes null, as MultiCardCfmFragment does.
     */
    public OrderManager fillCardInfo(OrderManager order, View root) {
        EditText etSerial = root.findViewById(FtnnRes.RId("serial"));
        // A missing field gives null, not "".
        String serial = etSerial != null ? etSerial.getText().toString() : null;

        EditText etPasswd = root.findViewById(FtnnRes.RId("passwd"));
        String passwd = etPasswd != null ? etPasswd.getText().toString() : null;

        // The original order is passed in and wrapped rather than changed; callers must use the
        // returned order.
        return new CardPayOrder(order, serial, passwd);
    }
}
