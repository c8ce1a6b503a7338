package unnamed;

/** What a continuation resumes with: the task's result, or a TaskFailure. */
public final class TaskOutcome {
    public final Object value;

    public TaskOutcome(Object value) {
        this.value = value;
    }
}
