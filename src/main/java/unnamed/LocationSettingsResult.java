package unnamed;

/** The answer of a location-settings check. */
public final class LocationSettingsResult {
    public final Result result;

    public LocationSettingsResult(LocationStates settingsStates) {
        this.result = new Result(settingsStates);
    }

    /** The checked settings; the states are null when the service gave none. */
    public static final class Result {
        public final LocationStates settingsStates;

        Result(LocationStates settingsStates) {
            this.settingsStates = settingsStates;
        }
    }
}
