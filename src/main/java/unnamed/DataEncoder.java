package unnamed;

/** Encodes payloads as JSON with the encoders of its config. */
public final class DataEncoder {
    public final Object config;

    public DataEncoder(EncoderConfig config) {
        this.config = config;
    }
}
