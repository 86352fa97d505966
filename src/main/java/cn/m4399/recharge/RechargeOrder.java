/*
 * The order handed to the game's OrderListener: the pay channel type, the server's order number,
 * the money and the goods subject.
 */
package cn.m4399.recharge;

public class RechargeOrder {
    private String ctype;
    private String porder;
    private String money;
    private String subject;

    public RechargeOrder() {
    }

    public RechargeOrder(String ctype, String porder, String money, String subject) {
        this.ctype = ctype;
        this.porder = porder;
        this.money = money;
        this.subject = subject;
    }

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
