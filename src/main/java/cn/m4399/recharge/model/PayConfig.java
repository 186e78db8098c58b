package cn.m4399.recharge.model;

/**
 * Has no fields or methods. PayType holds its settings in PayConfig2.
 */
public class PayConfig {
}
