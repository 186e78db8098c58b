package cn.m4399.recharge.model;

/**
 * The account a payment is made for.
 */
public class Account {

    private String uid;

    public Account(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
