/*
 * Maps the numeric codes given to ErrorListener to a short string code and a readable description;
 * the two switches must list the same codes.
 */
package unnamed;

/** The errors that the location callbacks answer with, by code. */
public final class ErrorCodes {
    private ErrorCodes() {
    }

    /**
     * Codes 2 and 3 have names; any other value, such as 0, 1 or a negative, gives "unknown".
     */
    public static String code(int code) {
        switch (code) {
            case 2:
                return "errorWhileAcquiringPosition";
            case 3:
                return "locationServicesStatusUnknown";
            default:
                return "unknown";
        }
    }

    public static String description(int code) {
        switch (code) {
            case 2:
                return "An error occurred while trying to get the device's position.";
            case 3:
                return "The status of the location services could not be determined.";
            default:
                return "An unknown error has occurred.";
        }
    }
}
