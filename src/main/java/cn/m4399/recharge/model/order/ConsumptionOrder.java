package cn.m4399.recharge.model.order;

/**
 * A pay order whose money and subject the SMS page sets itself.
 */
public class ConsumptionOrder extends OrderManager {

    protected ConsumptionOrder(OrderManager order) {
        super(order);
    }

    /**
     * @return an order taken from the current order the recharge page was opened with.
     */
    public static ConsumptionOrder initFromIntent() {
        return new ConsumptionOrder(OrderManager.getInstance());
    }

    @Override
    public ConsumptionOrder copy() {
        return new ConsumptionOrder(this);
    }
}
