package unnamed;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Map;

/** Starts position updates on the platform's LocationManager and hands each position to its listener. */
public final class LocationTracker implements ListenerOwner {
    private final LocationManager locationManager;
    public final PositionListener positionListener;
    /** The options of the next updates: "timeInterval" in milliseconds and "distanceFilter" in metres. */
    public Map<?, ?> locationOptions;

    public LocationTracker(Context context, MethodResult result) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.positionListener = new LocationTaskListener(this, result);
    }

    public void requestPositionUpdates(Map<?, ?> options) {
        Number interval = (Number) options.get("timeInterval");
        Number distance = (Number) options.get("distanceFilter");
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                interval == null ? 0L : interval.longValue(),
                distance == null ? 0f : distance.floatValue(),
                positionListener::onLocation, Looper.getMainLooper());
    }
}
