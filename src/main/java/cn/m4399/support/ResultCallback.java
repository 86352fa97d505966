/*
 * Callback that receives a Result, whether the operation succeeded or failed.
 */
package cn.m4399.support;

public interface ResultCallback<T> {
    void onResult(Result<T> result);
}
