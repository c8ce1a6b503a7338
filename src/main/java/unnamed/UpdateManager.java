package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** The state of the app update: the running download, the downloaded APK and the pending install. */
public final class UpdateManager {
    public final Activity activity;
    public final Executor executor;
    /** Where the APK is downloaded. */
    public final File file;
    public final int installRequestCode;
    /** Gets the download progress, from 0 to 1, while a listener is attached. */
    public final StreamHandler progress = new StreamHandler();
    public volatile AtomicBoolean cancelFlag = new AtomicBoolean(false);
    public volatile HttpURLConnection connection;
    public boolean downloading;
    public volatile UpdateInfo downloadedUpdate;
    public ChannelResult pendingInstallResult;
    /** Whether the installer, not the settings screen, was opened for the pending install. */
    public boolean installerLaunched;

    public UpdateManager(Activity activity, Executor executor, File file, int installRequestCode) {
        this.activity = activity;
        this.executor = executor;
        this.file = file;
        this.installRequestCode = installRequestCode;
    }

    public void markDownloaded(UpdateInfo update) {
        downloadedUpdate = update;
    }

    /** Opens the system installer for the APK, which reports back to onActivityResult. */
    public void launchInstaller() {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setData(Uri.parse("content://" + ApkProvider.AUTHORITY + "/" + file.getName()))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_RETURN_RESULT, true);
        installerLaunched = true;
        activity.startActivityForResult(intent, installRequestCode);
    }
}
