package unnamed;

/** Told when a client has connected to its service. */
public interface ConnectedListener {
    void onConnected();
}
