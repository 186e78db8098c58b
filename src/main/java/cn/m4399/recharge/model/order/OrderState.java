/*
 * Lists the three order states with ids 1 to 3, each with a display name resolved from string
 * resources when its constant is created. fromId maps a stored id back to a constant and returns
 * null for any other id.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.utils.common.FtnnRes;

public enum OrderState {

    SUCCESS(1), FAILED(2), PROCESSING(3);

    private int id;
    private String name;

    OrderState(int id) {
        this.id = id;
        // Only ids 1 to 3 get a name; any other id leaves name null, and toString then returns
        // null.
        switch (id) {
            case 1:
                name = FtnnRes.RStringStr("m4399_rec_refresh_pay_state_success");
                break;
            case 2:
                name = FtnnRes.RStringStr("m4399_rec_refresh_pay_state_failed");
                break;
            case 3:
                name = FtnnRes.RStringStr("m4399_rec_refresh_pay_state_processing");
                break;
            default:
                break;
        }
    }

    public static OrderState fromId(int id) {
        switch (id) {
            case 1:
                return SUCCESS;
            case 2:
                return FAILED;
            case 3:
                return PROCESSING;
            default:
                return null;
        }
    }

    public final boolean isSuccess() {
        return id == OrderState.SUCCESS.getId();
    }

    public final int getId() {
        return id;
    }

    @Override
    public final String toString() {
        return name;
    }
}
