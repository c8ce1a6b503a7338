package unnamed;

/** Hands the download progress to the update's listener, if one is attached. */
public final class ProgressReporter implements Runnable {
    private final UpdateManager manager;
    private final double progress;

    public ProgressReporter(UpdateManager manager, double progress) {
        this.manager = manager;
        this.progress = progress;
    }

    @Override
    public void run() {
        MethodResult sink = manager.progress.sink;
        if (sink != null) {
            sink.success(progress);
        }
    }
}
