package unnamed;

/** The outcome of a failed task, carrying its exception. */
public final class TaskFailure {
    public final Exception exception;

    public TaskFailure(Exception exception) {
        this.exception = exception;
    }
}
