/*
 * Card-payment order that copies a base order's uid, mark, money, extra and subject, then adds the
 * card number and password given by the caller.
 */
package cn.m4399.recharge.model.order;

/**
 * 点卡订单，包含成员：父类订单、出售点的卡号、以及密码
 */
public class CardOrder extends OrderManager {
    private String cardNumber;
    private String cardPassword;

    /**
     * The signer is not among the copied fields, so it stays null on this object.
     */
    public CardOrder(
            OrderManager order, String num, String pwd) {
        uid = order.uid;
        mark = order.mark;
        money = order.money;
        extra = order.extra;
        subject = order.subject;

        cardNumber = num;
        cardPassword = pwd;
    }

    public String getCardPassword() {
        return cardPassword;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String toString() {
        return "CardOrder: [ " + super.toString() +
                ", ****, ****]";
    }
}
