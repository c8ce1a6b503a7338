package unnamed;

/** What an upload needs: the read timeout in milliseconds and the encoder of the payload. */
public final class TransportBackend {
    public final int readTimeout;
    public final DataEncoder encoder;

    public TransportBackend(int readTimeout, DataEncoder encoder) {
        this.readTimeout = readTimeout;
        this.encoder = encoder;
    }
}
