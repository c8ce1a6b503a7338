package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** The app's alert notification channel, from API 26. */
public final class NotificationApi {
    public static final String CHANNEL_ID = "qrdify_alerts";
    public static final String CHANNEL_NAME = "School alerts";

    private NotificationApi() {
    }

    /** A builder bound to the alert channel, which is created when it is missing. */
    public static Notification.Builder newBuilder(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (getChannel(manager) == null) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        return new Notification.Builder(context, CHANNEL_ID);
    }

    /** The alert channel, or null while it does not exist. */
    public static NotificationChannel getChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }
}
