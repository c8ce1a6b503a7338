package unnamed;

/** Answers a call, or carries events, back to the host. */
public interface MethodResult {
    void success(Object value);

    void error(String code, String message, Object details);
}
