package unnamed;

/** Receives an error code from ErrorCodes. */
public interface ErrorListener {
    void onError(int code);
}
