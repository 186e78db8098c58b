/*
 * Holds one bank's display name and code, as parsed from config for the bank grid and the payment
 * request.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

/**
 * 网银的银行简单信息
 */
public final class BankOption {
    public String name;
    public String bankCode;

    final WyCfmFragment fragment;

    BankOption(WyCfmFragment frag, String code, String name) {
        fragment = frag;
        bankCode = code;
        this.name = name;
    }
}
