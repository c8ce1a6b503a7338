package unnamed;

import android.util.Log;

/** Log calls under a tag made from a name. */
public final class Logging {
    private Logging() {
    }

    /** The name, cut to the 23 characters that a log tag may have. */
    public static String tag(String name) {
        return name.length() > 23 ? name.substring(0, 23) : name;
    }

    public static void debug(String name, String format, Object arg) {
        String tag = tag(name);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, arg));
        }
    }

    public static void error(String name, String message, Throwable error) {
        String tag = tag(name);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, error);
        }
    }
}
