/*
 * Feeds location fixes and completed Play services tasks straight into ChannelHandler variants and
 * listener classes, and checks what they send to an Answer, which records results the way the host
 * would. location builds fixes with a fixed accuracy and time; altitude and speed are left unset.
 * task builds tasks that are already complete, succeeded or failed, so the listeners run without a
 * looper.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationCallbacksTest {
    private final Answer answer = new Answer();

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(1000L);
        return location;
    }

    private static Task<Object> task(Object result, boolean successful, Exception exception) {
        return successful ? Tasks.forResult(result) : Tasks.forException(exception);
    }

    @Test
    public void settingsCheckStartsPositionUpdates() {
        Context context = RuntimeEnvironment.getApplication();
        LocationTracker tracker = new LocationTracker(context, answer);
        // A zero interval and distance filter let every simulated fix through.
        tracker.locationOptions = Map.of("timeInterval", 0, "distanceFilter", 0);

        // A null settings result stands for a passed settings check; the handler is then expected
        // to start position updates.
        new ChannelHandler(5, tracker).onSuccess(null);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(48.85, 2.35));
        shadowOf(manager).simulateLocation(location(51.5, -0.12));
        // Location callbacks are posted to the main looper, so it must run before the answers are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, answer.values.size());
        assertEquals(48.85, ((Map<?, ?>) answer.values.get(0)).get("latitude"));
        assertEquals(-0.12, ((Map<?, ?>) answer.values.get(1)).get("longitude"));
    }

    @Test
    public void lastLocationIsAnsweredAsAMapAndItsFailureAsCode2() {
        new ChannelHandler(1, new LocationTaskListener(answer, 0)).onSuccess(location(48.85, 2.35));
        new ChannelHandler(1, new LocationTaskListener(answer, 0)).onFailure(new Exception("gone"));

        // The unset altitude and speed come out as 0.0, and the float accuracy 5f is widened to
        // 5.0.
        assertEquals(Map.of("latitude", 48.85, "longitude", 2.35, "accuracy", 5.0, "altitude", 0.0, "speed", 0.0,
                "timestamp", 1000L), answer.value());
        assertEquals(ErrorCodes.code(2), answer.error);
    }

    @Test
    public void locationServiceStatus() {
        ChannelHandler handler = new ChannelHandler(4, new ResultHolder(answer));

        handler.onComplete(task(new LocationSettingsResult(new LocationStates(false, true)), true, null));
        handler.onComplete(task(new LocationSettingsResult(new LocationStates(false, false)), true, null));
        // A settings result with no states answers false, like the case with both flags false;
        // only the second flag being true answers true.
        handler.onComplete(task(new LocationSettingsResult(null), true, null));
        assertEquals(List.of(true, false, false), answer.values);

        handler.onComplete(task(null, false, new Exception("no service")));
        assertEquals(ErrorCodes.code(3), answer.error);
        // The error is reset so that the next assertion shows the following call sets it again.
        answer.error = null;
        // A successful task with no result is treated as a failure with the same code.
        handler.onComplete(task(null, true, null));
        assertEquals(ErrorCodes.code(3), answer.error);
    }

    @Test
    public void messagingTokenTask() {
        // The same listener class, built with 0, answers a messaging token: success passes the
        // value on, and failure reports the "firebase_messaging" code with a details map.
        LocationTaskListener listener = new LocationTaskListener(answer, 0);

        listener.onComplete(task("token-1", true, null));
        assertEquals("token-1", answer.value());

        listener.onComplete(task(null, false, new Exception("offline")));
        assertEquals("firebase_messaging", answer.error);
        assertEquals(Map.of("code", "unknown", "message", "offline"), answer.details);

        // A cancelled task carries no exception, so the details fall back to the generic message.
        listener.onComplete(Tasks.forCanceled());
        assertEquals(Map.of("code", "unknown", "message", "An unknown error has occurred."), answer.details);
    }
}
