package online.qridify.twces;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.ChannelCall;
import unnamed.ChannelResult;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example, with Robolectric as the app's host: launches MainActivity (with the extras of
 * -Dextras, a JSON object, in its intent), sends each call of -Dcalls ("channel method [JSON
 * arguments]", separated by ';') to the activity's handlers, runs the main looper until the call is
 * answered, or opens a screen, and prints the answer, then the notifications shown. Outside the normal test run:
 * mvn -q test -Dtest=StartApp -Dcalls='session isSessionRevoked'
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The user has allowed notifications and installs from this app, and the cache dir has the disk's free space.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        int blocks = (int) Math.min(Integer.MAX_VALUE, cache.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(cache, blocks, blocks, blocks);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Map<?, ?> extras = (Map<?, ?>) plain(new JSONTokener(System.getProperty("extras", "{}")).nextValue());
        extras.forEach((key, value) -> intent.putExtra((String) key, (String) value));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        for (String call : System.getProperty("calls", "").split(";")) {
            String[] parts = call.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            String[] answer = new String[1];
            Object arguments = parts.length < 3 ? null : plain(new JSONTokener(parts[2]).nextValue());
            activity.handlers.get("online.qridify.twces/" + parts[0]).onMethodCall(new ChannelCall(parts[1], arguments),
                    new ChannelResult() {
                        @Override
                        public void success(Object value) {
                            answer[0] = "success " + value;
                        }

                        @Override
                        public void error(String code, String message, Object details) {
                            answer[0] = "error " + code + ": " + message;
                        }

                        @Override
                        public void notImplemented() {
                            answer[0] = "not implemented";
                        }
                    });
            // A call that opened a screen is answered when the screen returns.
            for (int i = 0; answer[0] == null && shadowOf(activity).peekNextStartedActivityForResult() == null && i < 6000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            System.out.println(parts[0] + " " + parts[1] + " -> " + (answer[0] != null ? answer[0] : screen != null
                    ? "waits for " + screen.intent.getAction() + " " + screen.intent.getData() : "no answer"));
        }
        for (StatusBarNotification shown : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Intent opens = shadowOf(shown.getNotification().contentIntent).getSavedIntent();
            System.out.println("notification " + shown.getTag() + " opens " + opens.getComponent().getShortClassName()
                    + " " + opens.getAction() + " " + opens.getExtras());
        }
    }

    /** JSON as the host hands it over: objects as maps, null as null. */
    private static Object plain(Object json) throws Exception {
        if (!(json instanceof JSONObject)) {
            return json == JSONObject.NULL ? null : json;
        }
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plain(((JSONObject) json).get(key)));
        }
        return map;
    }
}
