package unnamed;

/** Holds the listener that a client tells when it connects. */
public final class ConnectionCallbacksHolder {
    public final Object callbacks;

    public ConnectionCallbacksHolder(ConnectedListener callbacks) {
        this.callbacks = callbacks;
    }
}
