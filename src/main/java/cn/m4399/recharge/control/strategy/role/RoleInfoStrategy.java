/*
 * Builds role info and account objects from the uid of the shared current order, read afresh at
 * each call. Each factory method here creates a new object rather than returning a kept one.
 */
package cn.m4399.recharge.control.strategy.role;

import cn.m4399.recharge.model.Account;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Role line and account of the pages, taken from the current order: the paying user's uid.
 */
public class RoleInfoStrategy {
    private final String roleInfo;

    private RoleInfoStrategy(String roleInfo) {
        this.roleInfo = roleInfo;
    }

    public static RoleInfoStrategy create() {
        return new RoleInfoStrategy(OrderManager.getInstance().getUid());
    }

    /**
     * Despite its name, this returns a new instance on each call, built from the uid at that
     * moment.
     */
    public static RoleInfoStrategy getInstance() {
        return create();
    }

    public static Account getAccount() {
        return new Account(OrderManager.getInstance().getUid());
    }

    public static Account getCurrentAccount() {
        return getAccount();
    }

    public boolean hasRoleInfo() {
        return !StringUtils.isEmpty(roleInfo);
    }

    public String getRoleInfo() {
        return roleInfo;
    }
}
