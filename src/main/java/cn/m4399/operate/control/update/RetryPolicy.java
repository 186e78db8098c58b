/*
 * Counts retries and permits at most three of them.
 */
package cn.m4399.operate.control.update;

class RetryPolicy {
    private static final int MAX_RETRY_COUNT = 3;
    private int retryCount;

    boolean canRetry() {
        // Allows a retry when the count is 0, 1 or 2; after the third increaseRetryCount this
        // returns false.
        return this.retryCount < MAX_RETRY_COUNT;
    }

    void increaseRetryCount() {
        this.retryCount++;
    }
}
