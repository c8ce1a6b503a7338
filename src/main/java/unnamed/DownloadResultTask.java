/*
 * Runs after a download ends. It clears the manager's downloading flag and answers the download
 * call: success with null when there was no error and no cancel. Otherwise it discards this
 * update's file and answers with an error whose message depends on the code.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Answers a finished download on the UI thread and ends it. */
public final class DownloadResultTask implements Runnable {
    private final UpdateManager manager;
    private final String error;
    private final AtomicBoolean cancelled;
    private final UpdateInfo update;
    private final MethodResult result;

    public DownloadResultTask(UpdateManager manager, String error, AtomicBoolean cancelled, UpdateInfo update, MethodResult result) {
        this.manager = manager;
        this.error = error;
        this.cancelled = cancelled;
        this.update = update;
        this.result = result;
    }

    @Override
    public void run() {
        manager.downloading = false;
        // A cancel that came after the last byte still drops this download.
        String code = error == null && cancelled.get() ? "download_failed" : error;
        if (code == null) {
            result.success(null);
            return;
        }
        // Identity check, so the file is deleted only while the manager still records this same
        // update as downloaded; an update recorded by another download is left alone.
        if (manager.downloadedUpdate == update) {
            manager.downloadedUpdate = null;
            manager.file.delete();
        }
        // Only "invalid_update" gets the open-or-verify message; every other code, including the
        // cancel case, gets the download message.
        result.error(code, "invalid_update".equals(code)
                ? "The update could not be opened or verified." : "The update could not be downloaded.", null);
    }
}
