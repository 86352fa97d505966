/*
 * Holds one recharge history entry as strings (uid, uname, gname, gunion, server, ctype, mark,
 * money, subject, ptime, porder) plus a PayState and a counter. increment bumps the counter,
 * isCountValid thins out which counter values pass, and isOverHundred reports when it exceeds 100.
 * toArray flattens the fields in constructor order with the state as its int id, and
 * toRechargeOrder hands ctype, porder, money and subject on to a RechargeOrder.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

/**
 * 充值订单配置
 */
public final class OrderRecord {
    private String uid;
    private String uname;
    private String gname;
    private String gunion;
    private String server;
    private String ctype;
    private String mark;
    private String money;
    private String subject;
    private String ptime;
    private String porder;
    private PayState state;
    private int count;

    public OrderRecord(String uid, String uname, String gname,
                       String gunion, String serv, String ctype,
                       String mark, String money, String subject,
                       String porder, int state) {
        this.uid = uid;
        this.uname = uname;
        this.gname = gname;
        this.gunion = gunion;
        this.server = serv;
        this.ctype = ctype;
        this.mark = mark;
        this.money = money;
        this.subject = subject;
        // ptime is the creation moment in epoch milliseconds as a decimal string; the
        // twelve-argument constructor overwrites it with a given value.
        this.ptime = String.valueOf(System.currentTimeMillis());
        this.porder = porder;
        // newState yields null for ids other than 1 to 3, which leaves state null.
        this.state = PayState.newState(state);
    }

    public OrderRecord(String uid, String uname, String gname,
                       String gunion, String serv, String ctype,
                       String mark, String money, String subject,
                       String ptime, String porder, int state) {
        // Delegates first, so ptime is set twice: first to the current time, then to the passed
        // string.
        this(uid, uname, gname, gunion, serv, ctype, mark, money, subject, porder, state);
        this.ptime = ptime;
    }

    public OrderRecord() {
    }

    public void setState(PayState state) {
        this.state = state;
    }

    public void setState(int id) {
        this.state = PayState.newState(id);
    }

    public void increment() {
        ++count;
    }

    /**
     * 计数不足 5 时总是有效；5 到 9 时偶数有效；此后须为 count / 5 的倍数。
     */
    public boolean isCountValid() {
        // Examples: count 7 gives round 1 and 7 % 2 = 1, false; count 12 gives round 2 and 12 % 2
        // = 0, true; count 13 is false; count 25 gives round 5, true.
        int round = count / 5;
        switch (round) {
            case 0:
                return true;

            case 1:
                return count % (round + 1) == 0;

            default:
                return count % round == 0;
        }
    }

    public int getCount() {
        return count;
    }

    public String getMark() {
        return mark;
    }

    public String getPorder() {
        return porder;
    }

    public String getPtime() {
        return ptime;
    }

    public PayState getState() {
        return state;
    }

    public String getSubject() {
        return subject;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSuccess() {
        return state.getId() == PayState.SUCCESS.getId();
    }

    public Object[] toArray() {
        // Element order matches the twelve-argument constructor's parameters, with state stored as
        // its int id.
        return new Object[]{
                uid, uname, gname, gunion, server, ctype,
                mark, money, subject, ptime, porder, state.getId()
        };
    }

    public boolean isOverHundred() {
        return count > 100;
    }

    public RechargeOrder toRechargeOrder() {
        return new RechargeOrder(ctype, porder, money, subject);
    }

    @Override
    public String toString() {
        return "HistoryOrder [uid=" + uid + ", uname=" + uname
                + ", gname=" + gname + ", gunion=" + gunion + ", server="
                + server + ", ctype=" + ctype + ", mark=" + mark + ", money="
                + money + ", subject=" + subject + ", ptime=" + ptime
                + ", porder=" + porder + ", state=" + state + "]";
    }
}
