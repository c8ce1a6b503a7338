/*
 * Drives MainActivity's channel handlers the way the host does, through Answer.call, and checks
 * the answers together with what the shadow NotificationManager shows. setUp grants the
 * notification permission and builds a fresh activity for each test. The tests cover posting
 * alerts and the intents that reopen the app, the tapped-alert initial message, the stored
 * session-revoked flag, and the notification permission request that stays pending until the
 * result arrives.
 */
package unnamed;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import online.qridify.twces.MainActivity;
import online.qridify.twces.R;

import static online.qridify.twces.MainActivity.NOTIFICATIONS_CHANNEL;
import static online.qridify.twces.MainActivity.SESSION_CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSessionTest {
    private MainActivity activity;
    private NotificationManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // setup() takes the activity through create, start and resume, which registers the
        // handlers before any call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showPostsAlertsThatReopenTheApp() {
        assertEquals(1, Answer.call(activity, NOTIFICATIONS_CHANNEL, "initialize", null).values.size());
        Answer.call(activity, NOTIFICATIONS_CHANNEL, "show", Map.of("notification_id", "a1", "user_id", "u", "student_id", "s"));
        Answer.call(activity, NOTIFICATIONS_CHANNEL, "show", Map.of("notification_id", "b2"));
        // Showing "b2" a second time is still answered, but it replaces the earlier alert, so only
        // two notifications remain.
        Answer again = Answer.call(activity, NOTIFICATIONS_CHANNEL, "show", Map.of("notification_id", "b2"));

        assertEquals(1, again.values.size());
        StatusBarNotification[] shown = shadowOf(manager).getActiveNotifications();
        assertEquals(2, shown.length);
        // Alerts are posted with the notification id as tag and 0 as id.
        Notification alert = shadowOf(manager).getNotification("a1", 0);
        assertEquals(NotificationApi.CHANNEL_ID, alert.getChannelId());
        assertEquals(R.drawable.ic_stat_qrdify, alert.getSmallIcon().getResId());
        Intent opens = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The action carries the notification id, so each alert gets its own reopening intent.
        assertEquals("online.qridify.twces.alert.a1", opens.getAction());
        assertEquals("u", opens.getStringExtra("qrdify_user_id"));
        assertEquals("s", opens.getStringExtra("qrdify_student_id"));
        assertEquals(true, Answer.call(activity, NOTIFICATIONS_CHANNEL, "channelEnabled", null).value());
    }

    @Test
    public void showWithoutIdShowsNothingAndUnknownMethodIsNotImplemented() {
        // A numeric id is not accepted as an id: nothing is shown, yet the call is still answered
        // once.
        Answer show = Answer.call(activity, NOTIFICATIONS_CHANNEL, "show", Map.of("notification_id", 7));

        assertEquals(1, show.values.size());
        assertEquals(0, shadowOf(manager).getActiveNotifications().length);
        assertTrue(Answer.call(activity, NOTIFICATIONS_CHANNEL, "dismiss", null).notImplemented);
    }

    @Test
    public void channelEnabledIsFalseWhenNotificationsAreOff() {
        shadowOf(manager).setNotificationsEnabled(false);

        assertEquals(false, Answer.call(activity, NOTIFICATIONS_CHANNEL, "channelEnabled", null).value());
    }

    @Test
    public void initialMessageIsTheTappedAlertOnce() {
        // These extras mimic the intent of a tapped alert, with the "qrdify_" prefix on each key.
        Intent alert = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("qrdify_notification_id", "a1").putExtra("qrdify_user_id", "u").putExtra("qrdify_student_id", "s");
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, alert).setup().get();

        assertEquals(Map.of("notification_id", "a1", "user_id", "u", "student_id", "s"),
                Answer.call(opened, NOTIFICATIONS_CHANNEL, "initialMessage", null).value());
        // The initial message is handed out only once; the second call answers null.
        assertNull(Answer.call(opened, NOTIFICATIONS_CHANNEL, "initialMessage", null).value());
    }

    @Test
    public void sessionRevokedFlagIsKept() {
        assertEquals(false, Answer.call(activity, SESSION_CHANNEL, "isSessionRevoked", null).value());
        Answer.call(activity, SESSION_CHANNEL, "setSessionRevoked", true);

        assertEquals(true, Answer.call(activity, SESSION_CHANNEL, "isSessionRevoked", null).value());
        // A non-boolean argument is rejected with "invalid_argument", and the stored flag keeps
        // its earlier value.
        assertEquals("invalid_argument", Answer.call(activity, SESSION_CHANNEL, "setSessionRevoked", "no").error);
        assertEquals(true, Answer.call(activity, SESSION_CHANNEL, "isSessionRevoked", null).value());
    }

    @Test
    public void notificationPermissionIsAskedOnce() {
        // Both the permission and the notification switch start off, so a request is needed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(manager).setNotificationsEnabled(false);

        Answer first = Answer.call(activity, SESSION_CHANNEL, "requestTrackingNotifications", null);
        Answer second = Answer.call(activity, SESSION_CHANNEL, "requestTrackingNotifications", null);

        // The first request stays unanswered until the permission result comes in.
        assertEquals(0, first.count);
        // A second request made while the first is pending is refused at once.
        assertEquals("permission_pending", second.error);
        assertEquals(activity.notificationPermissionRequest, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Notifications are switched on before the result, so the pending call is answered true.
        shadowOf(manager).setNotificationsEnabled(true);
        activity.onRequestPermissionsResult(activity.notificationPermissionRequest,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
        assertEquals(true, first.value());
        // The pending result is cleared once answered, so a later request can wait again.
        assertNull(activity.pendingPermissionResult);
        assertEquals(true, Answer.call(activity, SESSION_CHANNEL, "trackingNotificationsEnabled", null).value());
    }
}
