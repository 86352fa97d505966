/*
 * The operate SDK's result messages by code.
 */
package cn.m4399.operate.sdk;

import android.util.SparseArray;

public final class ResultMessages {
    public static final SparseArray<String> messages = new SparseArray<>();

    static {
        messages.put(53, "无法创建下载文件");
        messages.put(54, "下载的文件已损坏");
    }

    private ResultMessages() {
    }
}
