package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

/**
 * History order.
 *
 * @group uid(user id), uname, gname, gunion, server, ctype, mark, money
 * , subject, ptime, porder, state
 */
public final class Order {

    /**
     * Counts refresh polls through increaseCount. It is not part of toArray.
     */
    private int count;

    private String uid;
    private String uname;
    private String gname;
    private String gunion;
    private String server;
    private String ctype;
    private String subject;
    private String mark;
    private String money;
    private String ptime;
    private String porder;

    private OrderState state;

    public Order() {
        super();
    }

    /**
     * Constructor for new order.
     *
     * @param uid
     * @param uname
     * @param gname
     * @param gunion
     * @param server
     * @param ctype
     * @param mark
     * @param money
     * @param subject
     * @param porder
     * @param state
     */
    public Order(String uid, String uname, String gname, String gunion,
                 String server, String ctype, String mark, String money,
                 String subject, String porder, int state) {
        this.uid = uid;
        this.uname = uname;
        this.gname = gname;
        this.gunion = gunion;
        this.server = server;
        this.ctype = ctype;
        this.mark = mark;
        this.money = money;
        this.subject = subject;
        // Creation time in milliseconds, as text. The constructor for a stored order overwrites
        // it.
        this.ptime = String.valueOf(System.currentTimeMillis());
        this.porder = porder;
        // fromId gives null for ids other than 1 to 3. isSuccess and toArray then throw
        // NullPointerException.
        this.state = OrderState.fromId(state);
    }

    /**
     * Constructor for a old order.
     *
     * @param uid
     * @param uname
     * @param gname
     * @param gunion
     * @param server
     * @param ctype
     * @param mark
     * @param money
     * @param subject
     * @param ptime
     * @param porder
     * @param state
     */
    public Order(String uid, String uname, String gname, String gunion,
                 String server, String ctype, String mark, String money,
                 String subject, String ptime, String porder, int state) {
        this(uid, uname, gname, gunion, server, ctype, mark, money, subject
                , porder, state);
        this.ptime = ptime;
    }

    /**
     * Check if this order is paid successfully or not.
     *
     * @return is paid successfully.
     */
    public final boolean isSuccess() {
        return state.getId() == OrderState.SUCCESS.getId();
    }

    /**
     * Construct pay order.
     *
     * @return
     */
    public final RechargeOrder toRechargeOrder() {
        return new RechargeOrder(ctype, porder, money, subject);
    }

    public final String getUid() {
        return uid;
    }

    public final String getMark() {
        return mark;
    }

    public final String getPtime() {
        return ptime;
    }

    public final String getPorder() {
        return porder;
    }

    public final OrderState getState() {
        return state;
    }

    public final void setState(OrderState state) {
        this.state = state;
    }

    public final void increaseCount() {
        count += 1;
    }

    /**
     * Check if the count exceeds 100.
     *
     * @return true if the count exceeds 100.
     */
    public final boolean isOverLimit() {
        // Becomes true after the 101st increment.
        return count > 100;
    }

    /**
     * Check if the current time is the time for polling the order refresh.
     *
     * @return true if the current time is the time for polling the order
     * refresh.
     */
    public final boolean isPollDue() {
        // Polls get sparser as count grows. Counts 0 to 4 are always due, counts 5 to 9 are due
        // only when even, and from 10 on a count is due when divisible by count / 5. For example
        // 10, 12 and 14 are due (divisor 2), 15 is due (divisor 3), and 23 is not due (divisor 4).
        int type = count / 5;
        if (type == 0) {
            return true;
        } else if (type == 1) {
            return (count % (type + 1) == 0);
        } else {
            return (count % type == 0);
        }
    }

    public final int getCount() {
        return count;
    }

    public final String getSubject() {
        return subject;
    }

    public final void setState(int state) {
        this.state = OrderState.fromId(state);
    }

    /**
     * The element order matches the parameters of the twelve-argument constructor, ending with the
     * state id.
     */
    public final Object[] toArray() {
        return new Object[]{uid, uname, gname, gunion, server, ctype, mark,
                money, subject, ptime, porder, state.getId()};
    }

    @Override
    public final String toString() {
        return "HistoryOrder [uid=" + uid + ", uname=" + uname + ", gname="
                + gname + ", gunion=" + gunion + ", server=" + server +
                ", ctype=" + ctype + ", mark=" + mark + ", money=" + money +
                ", subject=" + subject + ", ptime=" + ptime + ", porder=" + porder +
                ", state=" + state + "]";
    }
}
