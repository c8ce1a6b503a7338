/*
 * Copies a Location's coordinates, accuracy, altitude, speed and time into a new map for the host.
 */
package unnamed;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

/** Turns a Location into the map that the host receives. */
public final class LocationUtils {
    private LocationUtils() {
    }

    public static Map<String, Object> toMap(Location location) {
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", location.getLatitude());
        map.put("longitude", location.getLongitude());
        // Accuracy and speed are floats widened to double, so every value in the map is a double
        // except the timestamp, a long from Location.getTime in milliseconds since the epoch.
        map.put("accuracy", (double) location.getAccuracy());
        map.put("altitude", location.getAltitude());
        map.put("speed", (double) location.getSpeed());
        map.put("timestamp", location.getTime());
        return map;
    }
}
