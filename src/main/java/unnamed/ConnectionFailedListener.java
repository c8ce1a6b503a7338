package unnamed;

/** Told when a client could not connect to its service. */
public interface ConnectionFailedListener {
    void onConnectionFailed(ConnectionStatus status);
}
