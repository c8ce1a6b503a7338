package unnamed;

import java.io.Closeable;

public final class CloseUtils {
    private CloseUtils() {
    }

    /** Closes after a failure, adding any error of the close to that failure. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable suppressed) {
            cause.addSuppressed(suppressed);
        }
    }
}
