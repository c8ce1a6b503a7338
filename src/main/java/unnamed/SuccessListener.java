package unnamed;

/** Called with the value of a task of the location service that succeeded. */
public interface SuccessListener {
    void onLocation(Object value);
}
