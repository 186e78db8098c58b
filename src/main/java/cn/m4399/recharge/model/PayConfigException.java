/*
 * Checked exception that carries only a detail message.
 */
package cn.m4399.recharge.model;

public class PayConfigException extends Exception {
    public PayConfigException(String detailMessage) {
        super(detailMessage);
    }
}
