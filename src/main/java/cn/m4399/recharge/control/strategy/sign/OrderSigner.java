package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.OrderManager;

/**
 * Makes order marks and request signatures.
 */
public interface OrderSigner {

    /**
     * @return a new mark identifying one order of uid on this device.
     */
    String createMark(String uid, String deviceUuid);

    /**
     * @return the signature of dest together with the order.
     */
    String sign(String dest, OrderManager order);
}
