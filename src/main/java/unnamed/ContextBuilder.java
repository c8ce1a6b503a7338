/*
 * Collects a backend name, priority and extras, then build copies them into a new ContextRecord;
 * any field left unset is passed as null.
 */
package unnamed;

import com.google.android.datatransport.Priority;

/** Builds a ContextRecord. */
public final class ContextBuilder {
    private String backendName;
    public Priority priority;
    public byte[] extras;

    public ContextBuilder setBackendName(String backendName) {
        this.backendName = backendName;
        return this;
    }

    public ContextRecord build() {
        return new ContextRecord(backendName, priority, extras);
    }
}
