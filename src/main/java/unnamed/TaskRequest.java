package unnamed;

/** A request whose waiters are released when its completion source completes. */
public final class TaskRequest {
    public final TaskCompletionSource completionSource = new TaskCompletionSource();
}
