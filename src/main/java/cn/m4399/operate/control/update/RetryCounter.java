package cn.m4399.operate.control.update;

/**
 * Counter for preventing too much retrying of downloading the apk.
 */
public class RetryCounter {
    private int count;
    private final int limit;

    private RetryCounter(int retryLimit) {
        limit = retryLimit;
    }

    public boolean hasRetriesLeft() {
        return count <= limit;
    }

    public void incrementRetry() {
        count++;
    }

    RetryCounter() {
        this(20);
    }
}
