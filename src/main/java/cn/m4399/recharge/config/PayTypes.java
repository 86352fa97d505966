/*
 * Pay type ids named in code: SDO is the operator SMS type that the other SMS types (79, 80)
 * stand beside in PayCodes.onlineTypes.
 */
package cn.m4399.recharge.config;

public final class PayTypes {
    public static final int SDO = 84;

    private PayTypes() {
    }
}
