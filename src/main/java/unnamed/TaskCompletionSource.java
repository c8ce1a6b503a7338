package unnamed;

/** Makes a PendingTask and completes it. */
public final class TaskCompletionSource {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        task.complete(true, result, null);
    }

    /** Fails the task; a null exception fails it without one. */
    public void setException(Exception exception) {
        task.complete(false, null, exception);
    }
}
