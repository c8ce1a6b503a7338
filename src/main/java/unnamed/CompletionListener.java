package unnamed;

/** Called once a task has finished, whether it succeeded or failed. */
public interface CompletionListener {
    void onComplete(PendingTask task);
}
