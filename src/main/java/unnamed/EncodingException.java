package unnamed;

/** Thrown when a value cannot be encoded. */
public final class EncodingException extends Exception {
    public EncodingException(String message) {
        super(message);
    }
}
