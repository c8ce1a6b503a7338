package unnamed;

import android.location.Location;

/** Receives each position the device reports. */
public interface PositionListener {
    void onLocation(Location location);
}
