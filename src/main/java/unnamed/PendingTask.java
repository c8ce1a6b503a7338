package unnamed;

import java.util.concurrent.CountDownLatch;

/** A task that a TaskCompletionSource completes once, with a result or a failure. */
public final class PendingTask {
    private final CountDownLatch done = new CountDownLatch(1);
    private boolean successful;
    private Object result;
    private Exception exception;

    void complete(boolean successful, Object result, Exception exception) {
        this.successful = successful;
        this.result = result;
        this.exception = exception;
        done.countDown();
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Object getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** Waits until the task completes, then gives its result or throws its exception. */
    public Object await() throws Exception {
        done.await();
        if (exception != null) {
            throw exception;
        }
        return result;
    }
}
