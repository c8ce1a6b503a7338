package unnamed;

/** Holds the listener that a client tells when it fails to connect. */
public final class FailedListenerHolder {
    public final Object listener;

    public FailedListenerHolder(ConnectionFailedListener listener) {
        this.listener = listener;
    }
}
