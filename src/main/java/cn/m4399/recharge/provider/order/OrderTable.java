package cn.m4399.recharge.provider.order;

/**
 * The table of stored orders.
 */
public final class OrderTable {

    public static final String TABLE_NAME = "PORDER";

    private OrderTable() {
    }
}
