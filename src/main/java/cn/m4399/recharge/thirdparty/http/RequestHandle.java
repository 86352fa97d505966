/*
 * A request started by AsyncHttpClient; once cancelled, its handler hears nothing more.
 */
package cn.m4399.recharge.thirdparty.http;

import java.util.concurrent.Future;

public class RequestHandle {
    volatile boolean cancelled;
    Future<?> future;

    public boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        return future == null || future.cancel(mayInterrupt);
    }
}
