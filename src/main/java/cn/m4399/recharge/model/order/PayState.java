/*
 * Three payment states, each pairing a fixed int id with a display name looked up from string
 * resources when the enum constants are created. newState maps a stored id back to its constant,
 * and success is true only for id 1.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.recharge.util.ResUtils;

/**
 * 充值状态枚举
 */
public enum PayState {
    SUCCESS(1), FAILED(2), PROCESSING(3);
    private int id;
    private String name;

    PayState(int id) {
        this.id = id;

        switch (id) {
            case 1:
                name = ResUtils.getString("m4399_rec_refresh_pay_state_success");
                break;
            case 2:
                name = ResUtils.getString("m4399_rec_refresh_pay_state_failed");
                break;
            case 3:
                name = ResUtils.getString("m4399_rec_refresh_pay_state_processing");
                break;
        }
    }

    private String getString(int id) {
        return OperateCenterConfig.getConfig().getAppContext().getString(id);
    }

    /**
     * Returns null for any id outside 1 to 3, so a caller reading an unknown stored id gets null
     * rather than an exception.
     */
    public static PayState newState(int id) {
        switch (id) {
            case 1:
                return SUCCESS;

            case 2:
                return FAILED;

            case 3:
                return PROCESSING;
        }

        return null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean success() {
        return id == 1;
    }

    @Override
    public String toString() {
        return name;
    }
}
