package cn.m4399.recharge.order.db;

import android.provider.BaseColumns;

import cn.m4399.recharge.RechargeSettings;

/**
 * {@link OrderContract} is a contract class for {@link OrderDatabase}.
 */
public final class OrderContract implements BaseColumns {

    public static final String tableName = "porder_" + RechargeSettings.getInstance().getGameChannel();
}
