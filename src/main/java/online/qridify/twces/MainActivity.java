/*
 * Builds, in onCreate, a map from channel name to handler for three channels. The notification
 * handler gets the system NotificationManager and any alert carried by the launch intent, and the
 * update handler gets an UpdateManager that downloads to update.apk in the cache dir. Two system
 * callbacks finish calls left pending by those handlers. onRequestPermissionsResult answers the
 * stored session result with whether notifications are now enabled. onActivityResult drives the
 * install, first on return from the unknown-sources screen and then on return from the installer.
 * Each pending result is cleared before it is answered, so a call is answered only once.
 */
package online.qridify.twces;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import unnamed.ChannelHandler;
import unnamed.ChannelResult;
import unnamed.UpdateManager;
import unnamed.ValueHolder;

/** The app's start: creates the method-channel handlers that the host calls, by channel name. */
public class MainActivity extends Activity {
    public static final String NOTIFICATIONS_CHANNEL = "online.qridify.twces/notifications";
    public static final String SESSION_CHANNEL = "online.qridify.twces/session";
    public static final String UPDATE_CHANNEL = "online.qridify.twces/update";

    /**
     * Only a permission result with this request code answers pendingPermissionResult; results
     * with other codes are ignored.
     */
    public final int notificationPermissionRequest = 1001;
    /** The session call that waits for the notification-permission dialog. */
    public ChannelResult pendingPermissionResult;
    /**
     * Keyed by the three channel constants and filled only in onCreate, so it is empty before
     * that.
     */
    public final Map<String, ChannelHandler> handlers = new HashMap<>();
    private UpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        handlers.put(NOTIFICATIONS_CHANNEL, new ChannelHandler(0,
                new ValueHolder(this, null, notificationManager, launchMessage(getIntent()))));
        handlers.put(SESSION_CHANNEL, new ChannelHandler(10, this));
        updateManager = new UpdateManager(this, Executors.newSingleThreadExecutor(),
                new File(getCacheDir(), "update.apk"), 1002);
        handlers.put(UPDATE_CHANNEL, new ChannelHandler(1, updateManager));
    }

    /** The alert that a tapped notification put into the intent, or null. */
    private static Map<String, Object> launchMessage(Intent intent) {
        // With no id extra the method returns null; when only the id is present, the user and
        // student ids go into the map as null.
        String notificationId = intent.getStringExtra("qrdify_notification_id");
        if (notificationId == null) {
            return null;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("notification_id", notificationId);
        message.put("user_id", intent.getStringExtra("qrdify_user_id"));
        message.put("student_id", intent.getStringExtra("qrdify_student_id"));
        return message;
    }

    public boolean trackingNotificationsEnabled() {
        return ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == notificationPermissionRequest && pendingPermissionResult != null) {
            ChannelResult result = pendingPermissionResult;
            // Cleared before answering, so a second callback for the same request finds null and
            // does nothing.
            pendingPermissionResult = null;
            result.success(trackingNotificationsEnabled());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelResult result = updateManager.pendingInstallResult;
        // Any other request code, or a result with no install waiting, is ignored.
        if (requestCode != updateManager.installRequestCode || result == null) {
            return;
        }
        // Below API 26 there is no per-app install permission, so the installer opens at once.
        // From API 26 it opens only if the permission was granted, and the result stays pending
        // for the installer's own callback.
        if (!updateManager.installerLaunched) {
            // Back from the unknown-app-sources screen.
            if (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls()) {
                updateManager.launchInstaller();
                return;
            }
            updateManager.pendingInstallResult = null;
            result.error("install_not_allowed", "Installing updates from this app is not allowed.", null);
            return;
        }
        // Both fields are reset so the next install starts again in the settings-screen branch;
        // RESULT_OK gives true, and any other result code gives false.
        updateManager.pendingInstallResult = null;
        updateManager.installerLaunched = false;
        result.success(resultCode == RESULT_OK);
    }
}
