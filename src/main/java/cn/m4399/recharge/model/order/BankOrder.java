/*
 * Online-bank order built by copying a base order's uid, mark, money, subject and extra; the bank
 * code stays null until setBankCode is called.
 */
package cn.m4399.recharge.model.order;

/**
 * 网银订单，包括订单配置和银行代号
 */
public class BankOrder extends OrderManager {
    private String bankCode;

    public BankOrder(OrderManager order) {
        uid = order.uid;
        mark = order.mark;
        money = order.money;
        subject = order.subject;
        extra = order.extra;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    @Override
    public String toString() {
        return "NetBankOrder: [ " + super.toString() + ", " + bankCode + "]";
    }
}
