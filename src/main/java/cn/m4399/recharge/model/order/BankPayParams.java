package cn.m4399.recharge.model.order;

/**
 * A pay order with the bank picked for online banking.
 */
public class BankPayParams extends OrderManager {

    private String bankCode;

    public BankPayParams(OrderManager order) {
        super(order);
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
