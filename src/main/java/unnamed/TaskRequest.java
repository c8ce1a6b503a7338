package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/** A request whose waiters are released when its completion source completes. */
public final class TaskRequest {
    public final TaskCompletionSource<Object> completionSource = new TaskCompletionSource<>();
}
