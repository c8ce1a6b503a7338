package unnamed;

/** A waiter that is resumed once with the outcome of a task. */
public final class TaskContinuation {
    private final TaskCompletionSource source = new TaskCompletionSource();

    public void resumeWith(TaskOutcome outcome) {
        if (outcome.value instanceof TaskFailure) {
            source.setException(((TaskFailure) outcome.value).exception);
        } else {
            source.setResult(outcome.value);
        }
    }

    /** Waits for the outcome, then gives the result or throws the failure's exception. */
    public Object await() throws Exception {
        return source.task.await();
    }
}
