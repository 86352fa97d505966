/*
 * The operate SDK's result messages by code.
 */
package cn.m4399.operate.sdk;

import android.util.SparseArray;

public final class ResultMessages {
    public static final SparseArray<String> messages = new SparseArray<>();

    static {
        messages.put(53, "The download file could not be created");
        messages.put(54, "The downloaded file is damaged");
    }

    private ResultMessages() {
    }
}
