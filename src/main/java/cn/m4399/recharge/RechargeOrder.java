package cn.m4399.recharge;

/**
 * The order handed to the game when a payment finishes. ctype and porder may be null.
 */
public class RechargeOrder {

    private String ctype;
    private String porder;
    private String money;
    private String subject;

    public RechargeOrder(String ctype, String porder, String money, String subject) {
        this.ctype = ctype;
        this.porder = porder;
        this.money = money;
        this.subject = subject;
    }

    /**
     * Pay channel id.
     */
    public String getCtype() {
        return ctype;
    }

    /**
     * Order id given by the server.
     */
    public String getPorder() {
        return porder;
    }

    public String getMoney() {
        return money;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        return "RechargeOrder: [" + ctype + ", " + porder + ", " + money + ", " + subject + "]";
    }
}
