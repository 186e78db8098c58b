/*
 * Builds on an existing order through the parent constructor and adds the card's serial and
 * password. No setters exist, so both are fixed at construction.
 */
package cn.m4399.recharge.model.order;

/**
 * A pay order with the card's serial and password.
 */
public class CardPayOrder extends OrderManager {

    private String serial;
    private String password;

    public CardPayOrder(OrderManager order, String serial, String passwd) {
        super(order);
        this.serial = serial;
        this.password = passwd;
    }

    public String getSerial() {
        return serial;
    }

    public String getPassword() {
        return password;
    }
}
