package unnamed;

import com.google.android.datatransport.Priority;

/** A transport context: the backend that its events go to, their priority and the backend's extras. */
public final class ContextRecord {
    public final String backendName;
    public final Priority priority;
    public final byte[] extras;

    ContextRecord(String backendName, Priority priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    public static ContextBuilder builder() {
        return new ContextBuilder();
    }
}
